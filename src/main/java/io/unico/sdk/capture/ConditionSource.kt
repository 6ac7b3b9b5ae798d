package io.unico.sdk.capture

/** A condition under the name FocusHint gives the one it wraps. */
typealias ConditionSource = Condition

package io.unico.sdk.capture

/** A check whether a feature is enabled: the first commit's boolean flag reader [Flag] (isEnabled()). */
typealias FeatureCheck = Flag

package io.unico.sdk.capture

/** A suspending source of a string value: the Java [AsyncSource]. */
typealias StringSource = AsyncSource

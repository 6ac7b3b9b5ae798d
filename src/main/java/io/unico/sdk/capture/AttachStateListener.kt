package io.unico.sdk.capture

/**
 * Declares a ValueProvider that holds the ValueSource passed in at construction.
 */
class AttachStateListener(private val source: ValueSource) : ValueProvider

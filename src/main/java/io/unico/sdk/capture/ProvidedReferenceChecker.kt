package io.unico.sdk.capture

/** The [ReferenceChecker] built on the registered [FocusableProvider] (FocusableFactory). */
class ProvidedReferenceChecker(private val provider: FocusableProvider) : ReferenceChecker

package io.unico.sdk.capture

/** The [ReferenceChecker] built on the registered [FocusableProvider] (FocusableFactory). */
class ProvidedReferenceChecker(provider: FocusableProvider) : ReferenceChecker

package io.unico.sdk.capture

/** Built by FocusableFactory on the registered [FocusableProvider]. */
interface ReferenceChecker

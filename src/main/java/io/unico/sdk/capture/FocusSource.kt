package io.unico.sdk.capture

/** Where a [FocusState] takes the focus from; registered with the service locator. */
interface FocusSource

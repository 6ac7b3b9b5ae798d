package io.unico.sdk.capture

/** Where a [FocusState] takes the focus from; looked up in the service locator. */
interface FocusSource

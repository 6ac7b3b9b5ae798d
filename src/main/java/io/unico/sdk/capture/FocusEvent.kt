package io.unico.sdk.capture

/** A change of focus, as FocusChangedWrapper hands it on. */
interface FocusEvent

package io.unico.sdk.capture

/** The highlight registered with the service locator (HighlightResolver). */
interface Highlight

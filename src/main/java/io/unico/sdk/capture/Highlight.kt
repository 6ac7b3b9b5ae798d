package io.unico.sdk.capture

/** The highlight looked up in the service locator (HighlightResolver). */
interface Highlight

package io.unico.sdk.capture

/** The style attributes Controller.applyStyle applies. */
interface StyleAttributes

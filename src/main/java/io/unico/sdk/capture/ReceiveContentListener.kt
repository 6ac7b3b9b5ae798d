package io.unico.sdk.capture

/** Receives content dropped or pasted into the capture view (ReceiveContentFactory). */
interface ReceiveContentListener

package io.unico.sdk.capture

/** The capture's receiver, which [CaptureReceiverFactory] builds on the capture's dependencies. */
interface CaptureReceiver

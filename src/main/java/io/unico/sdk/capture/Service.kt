package io.unico.sdk.capture

/** The service a ContentCaptureHelper works over. */
interface Service

package io.unico.sdk.capture

/** Handles the capture's events; CaptureModule registers it (CaptureEventHandlerFactory). */
interface CaptureEventHandler

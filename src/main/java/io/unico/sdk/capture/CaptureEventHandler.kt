package io.unico.sdk.capture

/** Handles the capture's events; CaptureModule registers it (NavigateUpFactory). */
interface CaptureEventHandler

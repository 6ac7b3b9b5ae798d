package io.unico.sdk.capture

/** Holds the capture's state for CaptureModule (CaptureStateHolderFactory). */
class CaptureStateHolder

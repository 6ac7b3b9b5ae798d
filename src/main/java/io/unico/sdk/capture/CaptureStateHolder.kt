package io.unico.sdk.capture

/** Holds the capture's state for CaptureModule (PreparePanelFactory). */
class CaptureStateHolder

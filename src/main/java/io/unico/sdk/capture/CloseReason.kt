package io.unico.sdk.capture

/** Why a capture is closed (CaptureCloseListener.close). */
interface CloseReason

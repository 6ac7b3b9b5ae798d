package io.unico.sdk.capture

/** The capture's task, which a [CaptureStateController] is built on. */
interface CaptureTask

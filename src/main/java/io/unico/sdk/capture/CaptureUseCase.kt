package io.unico.sdk.capture

/** The capture's use case over its [CaptureRepository]; CaptureModule registers it (ContextMenuClosedFactory). */
interface CaptureUseCase

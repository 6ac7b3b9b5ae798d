package io.unico.sdk.capture

/** Where a [WindowController] takes the window from (CaptureEnvironmentInjector registers one over the capture environment). */
interface WindowSource

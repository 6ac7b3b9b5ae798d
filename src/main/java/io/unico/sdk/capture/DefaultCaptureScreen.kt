package io.unico.sdk.capture

/** The [CaptureScreen] built on its [CaptureScreenDependency]: getScrollIndicators, under the name CaptureScreenSupplier builds. */
internal typealias DefaultCaptureScreen = getScrollIndicators

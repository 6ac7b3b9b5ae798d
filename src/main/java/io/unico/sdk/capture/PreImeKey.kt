package io.unico.sdk.capture

/** The key CaptureSessionSetup registers CaptureDispatcherFactory's [CaptureDispatcher] under: the type itself. */
typealias PreImeKey = CaptureDispatcher

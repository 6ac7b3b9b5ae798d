package io.unico.sdk.capture

/** The key CaptureSessionSetup registers PreImeLambda's [CaptureDispatcher] under: the type itself. */
typealias PreImeKey = CaptureDispatcher

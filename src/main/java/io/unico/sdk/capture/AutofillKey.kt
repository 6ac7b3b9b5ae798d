package io.unico.sdk.capture

/** The key CaptureSessionSetup registers CaptureProviderAdapterFactory's [CaptureComponent] under: the type itself. */
typealias AutofillKey = CaptureComponent

package io.unico.sdk.capture

/** The key CaptureSessionSetup registers ReflectiveServiceLookup's [CaptureComponent] under: the type itself. */
typealias AutofillKey = CaptureComponent

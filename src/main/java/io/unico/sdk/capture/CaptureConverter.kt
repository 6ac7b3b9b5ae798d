package io.unico.sdk.capture

/** The converter [CaptureResultConverter] is: any value in, whether it was taken (null for no value) out. */
typealias CaptureConverter = Converter<Any?, Boolean?>

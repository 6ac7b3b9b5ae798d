package io.unico.sdk.capture

/** Told the error message when a capture cannot go on (UnicoCheckLoaderloadSdkInjectionsHandler). */
fun interface ErrorCallback {
    fun invoke(errorMessage: String?)
}

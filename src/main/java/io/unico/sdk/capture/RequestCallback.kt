package io.unico.sdk.capture

/** Told on the UI thread whether a request sent by RequestLauncher went through. */
interface RequestCallback {
    fun onSuccess()
    fun onError(error: Any)
}

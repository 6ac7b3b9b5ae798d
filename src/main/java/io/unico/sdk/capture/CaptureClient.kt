package io.unico.sdk.capture

/** The capture's client over its [CaptureContext], under a name; CaptureClientFactory builds it for the service locator. */
class CaptureClient(context: CaptureContext, name: String) {

    companion object {
        /** Read by CaptureClientFactory before it builds a client, so that this class is initialised first. */
        @JvmField
        val startdefault = Any()
    }
}

package io.unico.sdk.capture

/** What a payload handler answered to a [PayloadRequest]. */
data class PayloadResponse(val value: Any)

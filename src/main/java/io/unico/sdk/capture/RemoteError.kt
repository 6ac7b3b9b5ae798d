package io.unico.sdk.capture

/** Why RemoteRepositoryImpl's fetch failed: a stored value it needs is missing, the request failed, or its answer was not one. */
sealed class RemoteError : ApiError() {
    object MissingValue : RemoteError()

    object MissingSecureValue : RemoteError()

    object RequestFailed : RemoteError()

    object InvalidResponse : RemoteError()
}

package io.unico.sdk.capture

/** The platform the host app is built with, as the SDK reports it (OriginTypeMapping). */
enum class SdkOrigin {
    ANDROID,
    FLUTTER,
    REACT_NATIVE
}

package com.privora.acessobio_android.onboarding.types

/**
 * The platform the host app is written on.
 */
enum class OriginType {
    ANDROID,
    FLUTTER,
    REACT_NATIVE
}

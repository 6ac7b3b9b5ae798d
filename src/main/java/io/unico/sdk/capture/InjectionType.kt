package io.unico.sdk.capture

/** Which of the three injections SdkInjectionLoader applies to the theme. */
enum class InjectionType {
    PRIMARY,
    SECONDARY,
    TERTIARY
}

package io.unico.sdk.capture

/** How an injection ended (SdkInjectionLoader reports a success and an error apart). */
enum class ResultStatus {
    SUCCESS,
    ERROR
}

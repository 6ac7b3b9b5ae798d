package io.unico.sdk.capture

/**
 * The error codes a capture fails with, by what failed ([DefaultResultFactory] fails a liveness
 * result with [Liveness]); like [CaptureError]'s named cases, each keeps its declaration order as code.
 */
enum class CaptureErrorCodes {
    Liveness;

    fun code(): Int = ordinal + 1
}

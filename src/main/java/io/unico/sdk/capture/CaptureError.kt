package io.unico.sdk.capture

/**
 * An error of the capture, handed to the host as ErrorBio(code(), description()).
 * The named cases keep their declaration order as code and their name as description;
 * [ErrorCode] carries a numeric code of its own.
 */
open class CaptureError(private val code: Int, private val description: String) {

    constructor(description: String) : this(0, description)

    fun code(): Int = code

    fun description(): String = description

    object NULL_CONTEXT : CaptureError(1, "NULL_CONTEXT")
    object UNSUPPORTED_DEVICE : CaptureError(2, "UNSUPPORTED_DEVICE")
    object UNSUPPORTED_SDK : CaptureError(3, "UNSUPPORTED_SDK")
    object NULL_SELFIE_CALLBACK : CaptureError(4, "NULL_SELFIE_CALLBACK")
    object NULL_DOCUMENT_CALLBACK : CaptureError(5, "NULL_DOCUMENT_CALLBACK")
    object PERMISSION_DENIED : CaptureError(6, "PERMISSION_DENIED")
    object CALLBACK_FAILED : CaptureError(7, "CALLBACK_FAILED")
    object CaptureFailed : CaptureError(8, "CaptureFailed")
    object SubmitFailed : CaptureError(9, "SubmitFailed")
    object Cancelled : CaptureError(10, "Cancelled")

    class ErrorCode(code: Int) : CaptureError(code, "")

    companion object {
        @JvmField
        val defaultError = CaptureError(11, "defaultError")

        @JvmField
        val matchedError = CaptureError(12, "matchedError")

        @JvmField
        val analysisError = CaptureError(13, "analysisError")

        @JvmField
        val invalidDocumentType = CaptureError(14, "invalidDocumentType")
    }
}

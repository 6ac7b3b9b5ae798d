/*
 * Combines attribution, camera id and application checks into a single environment check that
 * passes only when all three validators accept their input.
 */
package io.unico.sdk.capture

internal class CompositeEnvironmentValidator(

    private val attributionValidator: AttributionValidator,
    private val idValidator: IdValidator,
    private val user: ApplicationValidator

) : EnvironmentValidator {

    private fun isApplicationValid(input: ApplicationData): Boolean {
        return user.validate(input).let { bool(it) }
    }

    private fun isAttributionValid(input: AttributionData): Boolean {
        return attributionValidator.validate(input).let { bool(it) }
    }

    private fun isIdValid(input: String): Boolean {
        return idValidator.validate(input).let { bool(it) }
    }

    override fun isValid(

        cameraId: String,

        attributionSource: AttributionData,

        applicationInfo: ApplicationData

    ): Boolean {
        // All three checks run before their results are combined, so every validator is called
        // even when an earlier one has already failed.
        val attributionValid = isAttributionValid(attributionSource)
        val idValid = isIdValid(cameraId)
        val applicationValid = isApplicationValid(applicationInfo)

        return attributionValid && idValid && applicationValid
    }
}

/*
 * Checks a license string against the key for the configured environment, using a lazily resolved
 * DrawingHandler, and reports an invalid-license error to the config when the check fails.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.models.Environment

class LicenseValidator(private val environment: Environment?, private val config: AcessoBioConfigJson) {

    /**
     * The handler is resolved on first use. If none is registered, that first validate call throws
     * from DrawingSupplier.
     */
    private val drawing: DrawingHandler by lazy(DrawingSupplier.INSTANCE)

    /**
     * A null or unlisted environment is verified with a null key.
     */
    private fun checkEnvironment(license: String?, environment: Environment?): Boolean = when (environment) {
        Environment.PROD -> drawing.verify(license, Verification.prodKey)
        Environment.UAT -> drawing.verify(license, Verification.uatKey)
        Environment.DEV -> drawing.verify(license, Verification.devKey)
        else -> drawing.verify(license, null)
    }

    fun validate(license: String?): Boolean {
        val checkEnvironment = checkEnvironment(license, environment)

        if (!checkEnvironment) {
            config.reportError(ErrorCodes.invalidLicense)
        }

        return checkEnvironment
    }
}

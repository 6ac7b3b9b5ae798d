/*
 * Starts a licensed camera capture and reports its outcome through a CaptureCallback. start
 * decodes the license key into a file path, gives the view config and localization to the
 * launcher, then launches capture with that path as the only license source. The listener maps a
 * license success to onSuccess and any error to a cancellation, while cancel forwards to the
 * launcher's onCancel.
 */
package io.unico.sdk.capture

import android.content.Context
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

class CaptureFlow(
    private val context: Context,
    private val launcher: CameraLauncher,
    private val stringDecoder: StringDecoder,
    private val languageResolver: LanguageResolver,
) {
    fun start(
        callback: CaptureCallback,
        config: ViewConfig,
        settings: CaptureSettings,
        languageCode: String,
    ) {
        val licenseFilePath = stringDecoder.decode(settings.licenseKey)

        // Config and language reach the launcher before startCapture, so capture begins with both
        // already set.
        launcher.setConfig(config)
        applyLanguage(languageCode)

        launcher.startCapture(
            context = context,
            licenseSources = listOf(LicenseSource.LicenseFilePath(licenseFilePath)),
            environment = settings.environment,
            statusListener =
                object : StatusListener<LicensePayload> {
                    override fun onSuccess(result: LicensePayload) {
                        callback.onSuccess()
                    }

                    override fun onError(error: OzException) {
                        // Every OzException becomes CaptureError.Cancelled, and the error itself
                        // is not passed to the callback.
                        callback.onFailure(CaptureError.Cancelled)
                    }
                },
        )
    }

    fun cancel() {
        launcher.onCancel()
    }

    // Uses Portuguese unless a custom language is enabled.
    private fun applyLanguage(languageCode: String) {
        if (LocaleSettings.provider.isCustomLanguage()) {
            // Only this branch reads languageCode, and the other branch ignores it.
            val resolved = LanguageResolver.resolve(languageCode)
            launcher.setLocalization(resolved)
        } else {
            launcher.setLocalization(OzLocalizationCode.PT)
        }
    }
}

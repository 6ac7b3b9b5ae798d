/*
 * Turns capture results into a payload and submits it through AppConfiguration, calling hooks on
 * cpfNumber when there is an error. Face and document results enter through handleFaceCapture and
 * handleDocumentCapture. A prepared result enters through process, which may consult cpfNumber
 * first. Every submission runs handle, then buildPayload, then submit, and each build resets
 * trailsConfigurationFactory.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

class UnicoCheckLoaderloadSdkInjectionsHandler(
    private val appConfiguration: AppConfiguration,
    private val sdkPathProvider: UnicoCheckLoaderloadSdkInjectionsPathProvider,
    private val trailsConfigurationFactory: UnicoCheckLoaderloadSdkInjectionsTrailsConfiguration,
    private val instantiator: Instantiator,
    private var product: String,
    private var listener: CaptureListener?,
    private var trailsConfig: String?,
    private var cpfNumber: Any,
    private var cameraLifecycle: ErrorCallback,
    private val hideDocumentDetector: UnicoCheckLoaderloadSdkInjectionsPayloadBuilder
) {

    /**
     * A null or blank errorMessage skips every reflective call, so a message of "  " counts as
     * blank and the result is submitted directly.
     */
    fun process(result: UnicoCheckCameraImplprepareCameraResult, errorMessage: String?) {
        // With an error message, cpfNumber's methods are looked up by name and decide whether the result is still sent
        if (errorMessage?.isNotBlank() == true) {
            unwrapped {
                val values = ReflectionCache.values
                // The resolved Method is stored in ReflectionCache.values under this key and
                // reused while present, so the class lookup and getMethod run only when the entry
                // is missing.
                var method = values[-1422353954]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        61 - Color.alpha(0),
                        TextUtils.getOffsetAfter("", 0).toChar(),
                        (ViewConfiguration.getTapTimeout() shr 16) + 408
                    ) as Class<*>).getMethod("onUserClosedCameraManually")
                    values[-1422353954] = method
                }
                (method as Method).invoke(cpfNumber)
            }
            // The returned Boolean decides whether anything is submitted, and a failing reflective
            // call propagates out of process through unwrapped.
            val canContinue = unwrapped {
                val values = ReflectionCache.values
                var method = values[-923214284]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    method = (ReflectionCache.loadClass(
                        61 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        408 - TextUtils.indexOf("", "")
                    ) as Class<*>).getMethod("onSystemChangedTypeCameraTimeoutFaceInference")
                    values[-923214284] = method
                }
                (method as Method).invoke(cpfNumber) as Boolean
            }
            // When it is false, the message goes to cameraLifecycle and nothing is submitted.
            if (!canContinue) {
                cameraLifecycle.invoke(errorMessage)
                return
            }

            // Submission comes first, so onErrorAcessoBio runs after the payload has been passed
            // to submit.
            handle(result)
            unwrapped {
                val values = ReflectionCache.values
                var method = values[-1640001693]
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    method = (ReflectionCache.loadClass(
                        61 - View.combineMeasuredStates(0, 0),
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                        409 - elapsedRealtime.sign
                    ) as Class<*>).getMethod("onErrorAcessoBio")
                    values[-1640001693] = method
                }
                (method as Method).invoke(cpfNumber)
            }
        } else {
            handle(result)
        }
    }

    /**
     * Face results skip the error checks in process, and their image and metadata are wrapped into
     * a prepared result.
     */
    fun handleFaceCapture(result: FaceCaptureResult.Success) {
        handle(
            UnicoCheckCameraImpl(
                result.capture().image(),
                result.capture().metadata()
            )
        )
    }

    /**
     * The document type is carried into the wrapped result together with the image and metadata.
     */
    fun handleDocumentCapture(result: DocumentCaptureResult) {
        handle(
            UnicoCheckCameraImplprepareDocumentCameraResult(
                result.image(),
                result.documentType(),
                result.metadata()
            )
        )
    }

    private fun buildPayload(result: UnicoCheckCameraImplprepareCameraResult): Map<String, Any?> {
        // A null SdkSession.id() is replaced by a default, so build always receives a String.
        val payload = hideDocumentDetector.build(
            sdkPathProvider,
            cpfNumber,
            SdkSession.id() ?: "",
            result,
            trailsConfig,
            product
        )
        // The reset runs after every build, so each call to handle resets
        // trailsConfigurationFactory once.
        trailsConfigurationFactory.reset()
        return payload
    }

    private fun handle(result: UnicoCheckCameraImplprepareCameraResult) {
        appConfiguration.submit(
            buildPayload(result), product, listener, instantiator, cameraLifecycle
        )
    }

    // Failures of reflective calls are rethrown as their cause when one is present.
    private inline fun <T> unwrapped(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // When Method.invoke fails with an InvocationTargetException, its cause is the
            // exception thrown inside the called method, and a Throwable with no cause is rethrown
            // unchanged.
            throw e.cause ?: e
        }
}

/*
 * Builds the SDK in onCreate with this activity as the AcessoBioListener, then prepares the selfie
 * and document cameras with one fixed config, and each listener opens its camera as soon as it is
 * ready. Every callback goes through log, which stores the line in events and writes it to Logcat,
 * so a caller can read the sequence afterwards. A failed build is logged and ends onCreate before
 * any prepare.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.iAcessoBioDocument
import com.privora.acessobio_android.iAcessoBioSelfie
import com.privora.acessobio_android.onboarding.AcessoBio
import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener
import com.privora.acessobio_android.onboarding.models.Environment
import com.privora.acessobio_android.onboarding.types.DocumentType
import com.privora.acessobio_android.services.dto.ErrorBio
import com.privora.acessobio_android.services.dto.ResultCamera

/**
 * A host app's screen: it builds the SDK, opens the selfie and the document camera and logs
 * every callback that comes back.
 */
class ExampleHostActivity : Activity(), AcessoBioListener {

    /**
     * Public so that a test can read the lines after setup; it grows in callback order.
     */
    val events = mutableListOf<String>()

    /**
     * The same object is passed to both prepare calls.
     */
    private val config = object : AcessoBioConfigDataSource {
        override val projectNumber = "example-project-number"
        override val projectId = "example-project"
        override val mobileSdkAppId = "example-app-id"
        override val bundleIdentifier = "example"
        override val hostInfo = "http://127.0.0.1:1"
        override val hostKey = "example-host-key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Catching Throwable also covers Errors such as ExceptionInInitializerError, which
        // building can raise.
        val camera = try {
            AcessoBio(this, this)
                .setEnvironment(Environment.DEV)
                .setTimeoutSession(40.0)
                .setAutoCapture(true)
                .setSmartFrame(true)
                .build()
        } catch (e: Throwable) {
            // The cause, when there is one, is appended after " caused by " on the same line.
            log("build failed: $e" + (e.cause?.let { " caused by $it" } ?: ""))
            return
        }
        // Logs the runtime class name of the built camera.
        log("built: ${camera.javaClass.simpleName}")
        camera.prepareSelfieCamera(config, object : SelfieCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Selfie) {
                log("selfie camera ready")
                // Opening inside onCameraReady hands the selfie callback to the opener at once.
                cameraOpener.open(selfie)
            }

            override fun onSelfieFailed(error: ErrorBio) = log("selfie camera failed: ${error.code} ${error.description}")
        })
        camera.prepareDocumentCamera(config, object : DocumentCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Document) {
                log("document camera ready")
                // Opens for the CNH document type without extra text.
                cameraOpener.open(DocumentType.CNH, document)
            }

            override fun onDocumentFailed(error: ErrorBio) = log("document camera failed: ${error.code} ${error.description}")
        })
    }

    private val selfie = object : iAcessoBioSelfie {
        // Logs only the length of the base64 result, not its content.
        override fun onSuccessSelfie(result: ResultCamera) = log("selfie: ${result.base64.length} base64 chars")
        override fun onErrorSelfie(errorBio: ErrorBio) = log("selfie error: ${errorBio.code} ${errorBio.description}")
    }

    private val document = object : iAcessoBioDocument {
        override fun onSuccessDocument(result: ResultCamera) = log("document: ${result.base64.length} base64 chars")
        override fun onErrorDocument(error: String) = log("document error: $error")
    }

    /**
     * The four AcessoBioListener methods log the SDK's session events into the same list.
     */
    override fun onErrorAcessoBio(errorBio: ErrorBio) = log("onErrorAcessoBio: ${errorBio.code} ${errorBio.description}")
    override fun onUserClosedCameraManually() = log("onUserClosedCameraManually")
    override fun onSystemClosedCameraTimeoutSession() = log("onSystemClosedCameraTimeoutSession")
    override fun onSystemChangedTypeCameraTimeoutFaceInference() =
        log("onSystemChangedTypeCameraTimeoutFaceInference")

    /**
     * Keeps every line in events and also writes it to Logcat under the ExampleHost tag.
     */
    private fun log(line: String) {
        events += line
        Log.i("ExampleHost", line)
    }
}

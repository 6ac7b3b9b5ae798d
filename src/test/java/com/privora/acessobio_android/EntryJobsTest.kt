/*
 * Exercises UnicoCheckCameraImpl and its openers against Core, a recorder whose methods are placed
 * in ReflectionCache.values under fixed keys. A prepare leads to a session call in the queue,
 * possibly from another thread. The test polls for it, takes the PrepareCameraCallback from its
 * second slot and fires onSuccess and onError itself. Listener callbacks wait for the main looper,
 * which the test idles before asserting. The opener calls those listeners make then land in the
 * same queue, and clear() removes the shared cache keys after each test.
 */
package com.privora.acessobio_android

import android.os.AsyncTask
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.camera.CameraListener
import com.privora.acessobio_android.onboarding.camera.CameraOpener
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraImpl
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraOpener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraOpener
import com.privora.acessobio_android.onboarding.types.DocumentType
import com.privora.acessobio_android.services.dto.ErrorBio
import com.privora.acessobio_android.services.dto.ResultCamera
import io.unico.sdk.capture.PrepareCameraCallback
import io.unico.sdk.capture.ReflectionCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The camera jobs past the loader: a prepare hands the SDK's core its session, the core reports on the
 * callback it was handed, the host's listener gets the opener (on the main thread) and opening it hands
 * the host's callback to the core; errors reach the listener. The core's class is a hidden name, so the
 * methods the camera and the openers cache are put in the cache beforehand, on a core that records its calls.
 */
@RunWith(RobolectricTestRunner::class)
class EntryJobsTest {
    class Core : LifecycleOwner {
        override val lifecycle: Lifecycle = LifecycleRegistry.createUnsafe(this)
        /**
         * A blocking queue, because session calls may come from a background thread; each poll
         * waits up to ten seconds.
         */
        val calls = LinkedBlockingQueue<List<Any?>>()
        var failure: RuntimeException? = null
        /**
         * The third argument is the document flag. It is nullable, so its Method must be looked up
         * with the boxed Boolean class.
         */
        fun session(source: Any, callback: PrepareCameraCallback, document: Boolean?) { calls += listOf(source, callback, document) }
        /**
         * Records only after the failure check, so a refused open leaves the queue untouched.
         */
        fun document(type: Int, text: String?, listener: iAcessoBioDocument) { failure?.let { throw it }; calls += listOf(type, text, listener) }
        fun selfie(listener: iAcessoBioSelfie) { failure?.let { throw it }; calls += listOf(listener) }
    }
    private val core = Core()
    /**
     * Two keys map to the same session method, so either lookup lands on session.
     * Boolean::class.javaObjectType names java.lang.Boolean, which matches the Boolean? parameter;
     * the primitive class would make getMethod throw.
     */
    private val keys = mapOf(
        2009224722 to Core::class.java.getMethod("session", Any::class.java, PrepareCameraCallback::class.java, Boolean::class.javaObjectType),
        -1447173066 to Core::class.java.getMethod("session", Any::class.java, PrepareCameraCallback::class.java, Boolean::class.javaObjectType),
        1004884610 to Core::class.java.getMethod("document", Int::class.java, String::class.java, iAcessoBioDocument::class.java),
        2063598956 to Core::class.java.getMethod("selfie", iAcessoBioSelfie::class.java),
    ).onEach { (key, method) -> ReflectionCache.values[key] = method }

    @After
    fun clear() = keys.keys.forEach { ReflectionCache.values.remove(it) }

    /**
     * The camera is built on the recording core, so its session calls and its openers' calls all
     * go to core.calls.
     */
    private val camera = UnicoCheckCameraImpl(core)
    /**
     * The code 73001 and the description let assertions tell which form of the error a listener
     * received.
     */
    private val error = ErrorBio(73001, "camera not ready")
    /**
     * Collects what the listeners receive, in arrival order; tests that reuse it clear it between
     * cases.
     */
    private val got = mutableListOf<Any>()
    /**
     * Only this object's identity matters: the assertions expect it as the session's first
     * argument.
     */
    private val source = object : AcessoBioConfigDataSource {
        override val projectNumber = "1"; override val projectId = "p"; override val mobileSdkAppId = "a"
        override val bundleIdentifier = "b"; override val hostInfo = "h"; override val hostKey = "k"
    }
    private val selfie = object : iAcessoBioSelfie {
        override fun onSuccessSelfie(result: ResultCamera) {}
        override fun onErrorSelfie(errorBio: ErrorBio) {}
    }
    /**
     * onErrorDocument takes a String, so a document error arrives there as text.
     */
    private val document = object : iAcessoBioDocument {
        override fun onSuccessDocument(result: ResultCamera) {}
        override fun onErrorDocument(error: String) { got += error }
    }

    /** The core reports ready, then an error, on the callback its session got; what the core heard once the main thread ran. */
    private fun coreReports(): List<List<Any?>> {
        // The session call's second element is the callback; !! fails the test if no call arrives
        // within ten seconds.
        val callback = core.calls.poll(10, TimeUnit.SECONDS)!![1] as PrepareCameraCallback
        callback.onSuccess()
        callback.onError(error)
        // The poll above drained the queue, so any nonzero count here would mean a callback ran
        // before the main looper did.
        assertEquals(0, core.calls.size + got.size) // nothing is heard until the main thread runs
        // Runs the posted listener callbacks; an onCameraReady that opens a camera adds the
        // opener's call to core.calls.
        shadowOf(Looper.getMainLooper()).idle()
        return core.calls.toList()
    }

    @Test
    fun selfieCameraReadyOpensTheSelfieCameraAndItsErrorReachesTheListener() {
        camera.prepareSelfieCamera("selfie-config.json", object : SelfieCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Selfie) = cameraOpener.open(selfie)
            override fun onSelfieFailed(error: ErrorBio) { got += error }
        })
        // The selfie opener reaches the core's selfie method with the host's iAcessoBioSelfie as
        // its only argument, and the ErrorBio reaches onSelfieFailed as the same object.
        assertEquals(listOf(listOf(selfie)), coreReports())
        assertEquals(listOf<Any>(error), got)
    }

    @Test
    fun documentCameraReadyOpensTheDocumentCameraAndErrorsReachTheDocumentCallback() {
        camera.prepareDocumentCamera(source, object : DocumentCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Document) {
                cameraOpener.open(DocumentType.RG_VERSO, document)
                // Opens twice, once without text and once with it.
                cameraOpener.open(DocumentType.CPF, "Show the card", document)
            }
            override fun onDocumentFailed(error: ErrorBio) { got += error }
        })
        // RG_VERSO arrives as type 5 with null text and CPF as 6 with its text, and both carry the
        // same document callback.
        assertEquals(listOf(listOf(5, null, document), listOf(6, "Show the card", document)), coreReports())
        // notifyError passes the ErrorBio's description to onErrorDocument, so got ends with
        // "camera not ready" after the ErrorBio from onDocumentFailed.
        ErrorDocumentNotifier.notifyError(document, error)
        assertEquals(listOf<Any>(error, "camera not ready"), got)
    }

    @Test
    fun cameraReadyOpensTheCameraAndItsErrorReachesTheListenerAsItsDescription() {
        camera.prepareCamera(source, object : CameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Camera) = cameraOpener.open(selfie)
            override fun onCameraFailed(message: String) { got += message }
        })
        assertEquals(listOf(listOf(selfie)), coreReports())
        // CameraListener's failure callback gets only the description string, not the ErrorBio.
        assertEquals(listOf<Any>("camera not ready"), got)
    }

    @Test
    fun documentSessionsAreFlaggedAndEachSessionsReadyAndErrorReachTheListenerOfItsPrepare() {
        // One object implements all three listener types. What reaches got shows which overload
        // each prepare chose: the opener's class, then a description for CameraListener but the
        // code 73001 for the other two.
        val listener = object : CameraListener, DocumentCameraListener, SelfieCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Camera) { got += cameraOpener.javaClass }
            override fun onCameraFailed(message: String) { got += message }
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Document) { got += cameraOpener.javaClass }
            override fun onDocumentFailed(error: ErrorBio) { got += error.code }
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Selfie) { got += cameraOpener.javaClass }
            override fun onSelfieFailed(error: ErrorBio) { got += error.code }
        }
        // Each case pairs a prepare with its expected session source, document flag, opener class
        // and error form.
        for ((prepare, expected) in listOf<Pair<() -> Unit, List<Any>>>(
            { camera.prepareCamera(source, listener) } to listOf(source, false, CameraOpener::class.java, "camera not ready"),
            { camera.prepareDocumentCamera(source, listener) } to listOf(source, true, DocumentCameraOpener::class.java, 73001),
            { camera.prepareSelfieCamera(source, listener) } to listOf(source, false, SelfieCameraOpener::class.java, 73001),
            { camera.prepareDocumentCamera("document.json", listener) } to listOf("document.json", true, DocumentCameraOpener::class.java, 73001),
            { camera.prepareSelfieCamera("selfie.json", listener) } to listOf("selfie.json", false, SelfieCameraOpener::class.java, 73001),
        )) {
            prepare()
            val call = core.calls.poll(10, TimeUnit.SECONDS)!!
            // Every session gets the prepare's source and the camera's own iPrepareCamera as its
            // callback. The flag is true only for document prepares.
            assertEquals(listOf(expected[0], camera.iPrepareCamera, expected[1]), call)
            (call[1] as PrepareCameraCallback).run { onSuccess(); onError(error) }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(expected.drop(2), got)
            // Clearing limits each case's check to its own two results.
            got.clear()
        }
    }

    /** Prepares made before their sessions run: each session reports to the listener of its own prepare. */
    @Test
    fun preparesMadeBeforeTheirSessionsRunEachReportToTheirOwnListener() {
        val sessionsWait = CountDownLatch(1)
        // Until countDown, this task holds AsyncTask's serial executor, so both prepares below are
        // made before either session reaches the core.
        AsyncTask.execute { sessionsWait.await() } // the sessions run in order, after this one
        camera.prepareSelfieCamera("selfie.json", object : SelfieCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Selfie) { got += "selfie ready" }
            override fun onSelfieFailed(error: ErrorBio) {}
        })
        camera.prepareDocumentCamera("document.json", object : DocumentCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Document) { got += "document ready" }
            override fun onDocumentFailed(error: ErrorBio) {}
        })
        sessionsWait.countDown()
        // Sessions arrive in prepare order and each gets onSuccess. The resulting order shows that
        // each ready went to its own prepare's listener.
        repeat(2) { (core.calls.poll(10, TimeUnit.SECONDS)!![1] as PrepareCameraCallback).onSuccess() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>("selfie ready", "document ready"), got)
    }

    /** The core's own error, not the reflection's wrapper, reaches the host that opens a camera. */
    @Test
    fun anOpenTheCoreRefusesThrowsTheCoresOwnError() {
        // Each opener path below calls a recording method that throws this instance before
        // recording.
        core.failure = IllegalStateException("camera in use")
        // The first two openers reach core.selfie, and the document opener reaches core.document
        // with and without text; assertSame checks that each rethrows the core's instance
        // unwrapped.
        for (open in listOf<() -> Unit>(
            { CameraOpener(core).open(selfie) }, { SelfieCameraOpener(core).open(selfie) },
            { DocumentCameraOpener(core).open(DocumentType.CPF, document) },
            { DocumentCameraOpener(core).open(DocumentType.CPF, "Show the card", document) },
        )) assertSame(core.failure, assertThrows(IllegalStateException::class.java) { open() })
    }
}

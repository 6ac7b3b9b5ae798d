/*
 * Prepares camera sessions of three kinds (general, document, selfie) from either an
 * AcessoBioConfigDataSource or a config string. Each prepare method builds a PrepareCameraCallback
 * whose results are posted to the main thread, stores it in iPrepareCamera, and runs a top-level
 * helper through AsyncTask.execute. The helper resolves a method on the lifecycle owner by
 * reflection, caches it in ReflectionCache.values under an integer key, and invokes it with the
 * source or config, the callback and a Boolean flag. The document helpers pass true and the other
 * helpers pass false.
 */
package com.privora.acessobio_android.onboarding.camera

import android.graphics.Color
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LifecycleOwner
import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraOpener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraOpener
import com.privora.acessobio_android.services.dto.ErrorBio
import io.unico.sdk.capture.PrepareCameraCallback
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Each prepare call installs a fresh PrepareCameraCallback in iPrepareCamera and then starts the
 * session off the main thread, handing it that callback.
 */
class UnicoCheckCameraImpl(@get:VisibleForTesting internal val unicoCheck: LifecycleOwner) : UnicoCheckCamera {
    /**
     * This is replaced on every prepare call. A task that has not started yet still reports on the
     * callback of its own call.
     */
    @get:VisibleForTesting
    var iPrepareCamera: PrepareCameraCallback? = null
        /**
         * Only this class assigns the field; tests read it through the VisibleForTesting getter.
         */
        private set

    /**
     * General camera variant: on success the listener gets a new CameraOpener, and errors go
     * through CameraErrorNotifier instead of straight to the listener.
     */
    override fun prepareCamera(source: AcessoBioConfigDataSource, listener: CameraListener) {
        val callback = object : PrepareCameraCallback {
            override fun onSuccess() {
                // The session may call back on any thread, so posting to the main looper makes
                // every listener call run on the main thread, after whatever is already queued
                // there.
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(CameraOpener(unicoCheck)) }
            }

            override fun onError(error: ErrorBio) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { CameraErrorNotifier.notifyCameraFailed(listener, error) }
            }
        }
        iPrepareCamera = callback

        // The callback of this call is handed to the session directly, so a later prepare call
        // cannot replace it before the task runs.
        AsyncTask.execute { startCameraSession(this@UnicoCheckCameraImpl, source, callback) }
    }

    /**
     * Same pattern as prepareCamera, but errors go directly to onDocumentFailed and success builds
     * a DocumentCameraOpener.
     */
    override fun prepareDocumentCamera(source: AcessoBioConfigDataSource, listener: DocumentCameraListener) {
        val callback = object : PrepareCameraCallback {
            override fun onSuccess() {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(DocumentCameraOpener(unicoCheck)) }
            }

            override fun onError(error: ErrorBio) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onDocumentFailed(error) }
            }
        }
        iPrepareCamera = callback

        // This reaches the same reflected method as prepareCamera; only the flag differs (true
        // here).
        AsyncTask.execute { startDocumentSession(this@UnicoCheckCameraImpl, source, callback) }
    }

    /**
     * Selfie variant; its helper passes false, as prepareCamera's does, so the two differ only in
     * which opener and failure method the listener receives.
     */
    override fun prepareSelfieCamera(source: AcessoBioConfigDataSource, listener: SelfieCameraListener) {
        val callback = object : PrepareCameraCallback {
            override fun onSuccess() {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(SelfieCameraOpener(unicoCheck)) }
            }

            override fun onError(error: ErrorBio) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onSelfieFailed(error) }
            }
        }
        iPrepareCamera = callback

        AsyncTask.execute { startSelfieSession(this@UnicoCheckCameraImpl, source, callback) }
    }

    /**
     * String overloads take the config as text and go through a different reflected method with
     * its own cache key.
     */
    override fun prepareDocumentCamera(config: String, listener: DocumentCameraListener) {
        val callback = object : PrepareCameraCallback {
            override fun onSuccess() {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(DocumentCameraOpener(unicoCheck)) }
            }

            override fun onError(error: ErrorBio) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onDocumentFailed(error) }
            }
        }
        iPrepareCamera = callback

        AsyncTask.execute { startDocumentCameraSession(this@UnicoCheckCameraImpl, config, callback) }
    }

    override fun prepareSelfieCamera(config: String, listener: SelfieCameraListener) {
        val callback = object : PrepareCameraCallback {
            override fun onSuccess() {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(SelfieCameraOpener(unicoCheck)) }
            }

            override fun onError(error: ErrorBio) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onSelfieFailed(error) }
            }
        }
        iPrepareCamera = callback

        AsyncTask.execute { startSelfieCameraSession(this@UnicoCheckCameraImpl, config, callback) }
    }
}

// The session entry points are looked up reflectively on the lifecycle owner and cached by key.
private fun startCameraSession(
    impl: UnicoCheckCameraImpl,
    source: AcessoBioConfigDataSource,
    callback: PrepareCameraCallback
) {
    // Read through the internal getter, so the reflected method is invoked on the same
    // LifecycleOwner that the openers are built from.
    val unicoCheck = impl.unicoCheck
    try {
        // ReflectionCache.values is shared by every helper in this file, and nothing here
        // synchronises the check and the store. Two first calls on different threads may both
        // resolve the method, and the later store wins.
        val values = ReflectionCache.values
        // The three data-source helpers share this key, so whichever runs first fills it and the
        // others reuse that Method without loading a class.
        var method = values[2009224722]
        if (method == null) {
            val uptimeMillis = SystemClock.uptimeMillis()
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            // The loaded class must declare a public method with exactly this name and parameter
            // list, because getMethod only finds public members. Otherwise NoSuchMethodException
            // is thrown and then rethrown by the catch below.
            method = (ReflectionCache.loadClass(
                72 - KeyEvent.normalizeMetaState(0),
                (1 - uptimeMillis.sign).toChar(),
                packedPositionForChild.sign + 1264
            ) as Class<*>).getMethod(
                "onSystemClosedCameraTimeoutSession",
                AcessoBioConfigDataSource::class.java,
                PrepareCameraCallback::class.java,
                Boolean::class.javaObjectType
            )
            // Boolean::class.javaObjectType is java.lang.Boolean, so the target parameter must be
            // the boxed type; a primitive boolean parameter would not match.
            values[2009224722] = method
        }
        (method as Method).invoke(unicoCheck, source, callback, false)
    } catch (e: Throwable) {
        // Method.invoke wraps an exception thrown by the target in InvocationTargetException, so
        // the cause is rethrown to expose the original error. The exception leaves the background
        // runnable, and this catch does not call the callback.
        throw e.cause ?: e
    }
}

/**
 * Same key and method as startCameraSession; the only difference in the call is the flag value
 * true.
 */
private fun startDocumentSession(
    impl: UnicoCheckCameraImpl,
    source: AcessoBioConfigDataSource,
    callback: PrepareCameraCallback
) {
    val unicoCheck = impl.unicoCheck
    try {
        val values = ReflectionCache.values
        var method = values[2009224722]
        if (method == null) {
            method = (ReflectionCache.loadClass(
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 72,
                Color.red(0).toChar(),
                1263 - TextUtils.indexOf("", "")
            ) as Class<*>).getMethod(
                "onSystemClosedCameraTimeoutSession",
                AcessoBioConfigDataSource::class.java,
                PrepareCameraCallback::class.java,
                Boolean::class.javaObjectType
            )
            values[2009224722] = method
        }
        (method as Method).invoke(unicoCheck, source, callback, true)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/**
 * Same key and method as startCameraSession, invoked with false.
 */
private fun startSelfieSession(
    impl: UnicoCheckCameraImpl,
    source: AcessoBioConfigDataSource,
    callback: PrepareCameraCallback
) {
    val unicoCheck = impl.unicoCheck
    try {
        val values = ReflectionCache.values
        var method = values[2009224722]
        if (method == null) {
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            method = (ReflectionCache.loadClass(
                73 - zoomControlsTimeout.sign,
                View.resolveSizeAndState(0, 0, 0).toChar(),
                android.os.Process.getGidForName("") + 1264
            ) as Class<*>).getMethod(
                "onSystemClosedCameraTimeoutSession",
                AcessoBioConfigDataSource::class.java,
                PrepareCameraCallback::class.java,
                Boolean::class.javaObjectType
            )
            values[2009224722] = method
        }
        (method as Method).invoke(unicoCheck, source, callback, false)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/**
 * The string overload gets a separate key because its signature takes a String in place of the
 * data source.
 */
private fun startDocumentCameraSession(
    impl: UnicoCheckCameraImpl,
    config: String,
    callback: PrepareCameraCallback
) {
    val unicoCheck = impl.unicoCheck
    try {
        val values = ReflectionCache.values
        // Shared only with startSelfieCameraSession; a null entry means neither of the two has
        // resolved the method yet.
        var method = values[-1447173066]
        if (method == null) {
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            // Whatever class this returns is cast to Class<*>; a different result type fails the
            // cast with ClassCastException, which the catch rethrows unchanged because it has no
            // cause.
            method = (ReflectionCache.loadClass(
                72 - Color.alpha(0),
                packedPositionForGroup.sign.toChar(),
                1263 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            ) as Class<*>).getMethod(
                "AcessoBioListener",
                String::class.java,
                PrepareCameraCallback::class.java,
                Boolean::class.javaObjectType
            )
            // After this store, later calls from either string helper skip class loading entirely.
            values[-1447173066] = method
        }
        (method as Method).invoke(unicoCheck, config, callback, true)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/**
 * Selfie form of the string overload: same key and method as startDocumentCameraSession, invoked
 * with false.
 */
private fun startSelfieCameraSession(
    impl: UnicoCheckCameraImpl,
    config: String,
    callback: PrepareCameraCallback
) {
    val unicoCheck = impl.unicoCheck
    try {
        val values = ReflectionCache.values
        var method = values[-1447173066]
        if (method == null) {
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            method = (ReflectionCache.loadClass(
                TextUtils.indexOf("", '0', 0) + 73,
                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 1263
            ) as Class<*>).getMethod(
                "AcessoBioListener",
                String::class.java,
                PrepareCameraCallback::class.java,
                Boolean::class.javaObjectType
            )
            // Stored under the same key as in startDocumentCameraSession, so a value stored by
            // either helper serves both.
            values[-1447173066] = method
        }
        (method as Method).invoke(unicoCheck, config, callback, false)
    } catch (e: Throwable) {
        // As in the other helpers, a reflective wrapper is replaced by its cause, and a throwable
        // with no cause is rethrown as is.
        throw e.cause ?: e
    }
}

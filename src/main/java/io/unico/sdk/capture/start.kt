/*
 * Relays capture-session calls from one interface to a set of injected collaborators, and keeps a
 * little session state between those calls. Most overrides pass their arguments straight on to
 * either acessoBioListener or onSystemClosedCameraTimeoutSession. The class also records a status
 * and message pair and a saved flag, and it builds up a list of actions; later calls read these
 * values back. Two methods do their work in coroutines on the injected dispatcher, so they return
 * before the collaborator receives the result. The other methods run synchronously on the caller's
 * thread.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The dispatcher alone becomes the coroutine context, so every launch in this class runs on it,
 * defaulting to Dispatchers.IO.
 */
class start(

    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val acessoBioListener: IAcessoBioBuilder,
    private val onErrorAcessoBio: getColorIconTakePictureButton,
    private val onUserClosedCameraManually: getType,
    private val onSystemClosedCameraTimeoutSession: getLayerType,
    private val onSystemChangedTypeCameraTimeoutFaceInference: UnicoCheckLoaderloadSdkInjections17

) : getColorTextButtonPopupError, CoroutineScope {

    /**
     * Starts as false and changes only when a non-null saveInRoll arrives, so a null argument
     * keeps the previous choice.
     */
    private var cameraXBaseActivity: Boolean = false

    /**
     * Holds the last status and message from onSystemClosedCameraTimeoutSession(status, message);
     * until that call, onErrorAcessoBio() reports this default and an empty message.
     */
    private var startdefault: getAttributionSource = getAttributionSource.onErrorAcessoBio
    private var askPermissionActivity: String = ""

    /**
     * The context holds no Job, so coroutines launched here have no shared parent to cancel them
     * together.
     */
    private val startContext: CoroutineContext = dispatcher

    /**
     * Each call to onUserClosedCameraManually(saveInRoll, actions) appends one entry, duplicates
     * included, and nothing here removes entries.
     */
    private val onRequestPermissionsResult: MutableList<getApplicationContext> = mutableListOf()

    override val coroutineContext: CoroutineContext
        get() = startContext

    override fun AskPermissionActivity(): String? {
        return onSystemClosedCameraTimeoutSession.AcessoBioListener()
    }

    override fun CameraXBaseActivity(): String? {
        return onSystemClosedCameraTimeoutSession.onUserClosedCameraManually()
    }

    /**
     * Fetches a context object, copies its fields into a LocationDetails, and sends that to
     * onSystemClosedCameraTimeoutSession in the background; if the context is null, every field is
     * null.
     */
    private fun startdefault() {
        launch(coroutineContext) {
            val context = onUserClosedCameraManually.onErrorAcessoBio()
            onSystemClosedCameraTimeoutSession.onSystemClosedCameraTimeoutSession(
                LocationDetails(
                    context?.onSystemClosedCameraTimeoutSession(),
                    context?.AcessoBioListener(),
                    context?.onErrorAcessoBio(),
                    context?.onSystemChangedTypeCameraTimeoutFaceInference(),
                    // read through LocationDetails's static accessor
                    context?.let {
                        // The numeric arguments go through unchanged, and the result is cast to
                        // String?, so a non-String return throws ClassCastException inside the
                        // coroutine.
                        LocationDetails.onSystemClosedCameraTimeoutSession(
                            arrayOf<Any?>(it), 2065366146, -2065366146, System.identityHashCode(it)
                        ) as String?
                    },
                    context?.CameraXBaseActivity(),
                    context?.startdefault(),
                    context?.AskPermissionActivity(),
                    context?.onRequestPermissionsResult(),
                    context?.start(),
                    // read through LocationDetails's static accessor
                    context?.let {
                        LocationDetails.onSystemClosedCameraTimeoutSession(
                            arrayOf<Any?>(it), 898331192, -898331191, System.identityHashCode(it)
                        ) as String?
                    })
            )
        }
    }

    override fun start() {
        onSystemClosedCameraTimeoutSession.onSystemClosedCameraTimeoutSession()
    }

    override fun AcessoBioListener() {
        onSystemClosedCameraTimeoutSession.onErrorAcessoBio()
    }

    /**
     * Combines the most recently recorded message and status with a fixed getApplicationInfo
     * value.
     */
    override fun onErrorAcessoBio(): Boolean? {
        return onSystemClosedCameraTimeoutSession.onSystemClosedCameraTimeoutSession(
            setForeground(askPermissionActivity, startdefault, getApplicationInfo.AcessoBioListener)
        )
    }

    /**
     * Overwrites any earlier pair instead of merging with it, and always reports success.
     */
    override fun onSystemClosedCameraTimeoutSession(status: getAttributionSource, message: String): Boolean {
        this.startdefault = status
        this.askPermissionActivity = message
        return true
    }

    /**
     * Forwards both ids before launching the report, then returns true without waiting for that
     * coroutine.
     */
    override fun onUserClosedCameraManually(requestId: String, actionId: String): Boolean {
        acessoBioListener.onSystemClosedCameraTimeoutSession(requestId)
        acessoBioListener.AcessoBioListener(actionId)
        startdefault()
        return true
    }

    /**
     * Example: resetSession true sends setLayerPaint.onSystemClosedCameraTimeoutSession, and false
     * sends setLayerPaint.onSystemChangedTypeCameraTimeoutFaceInference; actionType and
     * shareVideoOption pass through unchanged.
     */
    override fun onSystemChangedTypeCameraTimeoutFaceInference(
        resetSession: Boolean,
        actionType: String?,
        shareVideoOption: setOpaque?
    ): String? {
        acessoBioListener.onUserClosedCameraManually()
        return onSystemClosedCameraTimeoutSession.AcessoBioListener(
            if (resetSession)
                setLayerPaint.onSystemClosedCameraTimeoutSession
            else setLayerPaint.onSystemChangedTypeCameraTimeoutFaceInference, actionType, shareVideoOption
        )
    }

    override fun AcessoBioListener(delay: Int) {
        acessoBioListener.onSystemClosedCameraTimeoutSession(delay)
    }

    override fun onErrorAcessoBio(callback: getHostKey): Boolean {
        return acessoBioListener.AcessoBioListener(callback)
    }

    override fun onSystemClosedCameraTimeoutSession(imageQuality: obtainStyledAttributes) {
        acessoBioListener.onSystemChangedTypeCameraTimeoutFaceInference(imageQuality)
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(duration: Long) {
        acessoBioListener.onErrorAcessoBio(duration)
    }

    override fun onErrorAcessoBio(checkAttempts: Long, actionRetries: Long, maxTotalRetry: Long) {
        acessoBioListener.onErrorAcessoBio(checkAttempts, actionRetries, maxTotalRetry)
    }

    /**
     * Example: a call with (true, A) gives flag true and list [A]; a following call with (null, B)
     * keeps the flag true and gives list [A, B].
     */
    override fun onUserClosedCameraManually(saveInRoll: Boolean?, actions: getApplicationContext) {
        onRequestPermissionsResult.add(actions)
        cameraXBaseActivity = saveInRoll ?: cameraXBaseActivity
        acessoBioListener.AcessoBioListener(getDrawable(cameraXBaseActivity, onRequestPermissionsResult))
    }

    override fun onErrorAcessoBio(state: onSizeChanged) {
        onSystemClosedCameraTimeoutSession.AcessoBioListener(state)
    }

    /**
     * Wraps type and code with null as the middle argument.
     */
    override fun onUserClosedCameraManually(type: Int, code: String) {
        onSystemClosedCameraTimeoutSession.onSystemChangedTypeCameraTimeoutFaceInference(
            getMainLooper(type, null, code)
            )
    }

    override fun onUserClosedCameraManually() {
        acessoBioListener.onSystemClosedCameraTimeoutSession()
    }

    override fun onUserClosedCameraManually(data: getColor) {
        acessoBioListener.onSystemChangedTypeCameraTimeoutFaceInference(data)
    }

    override fun onRequestPermissionsResult() {
        onSystemClosedCameraTimeoutSession.onSystemChangedTypeCameraTimeoutFaceInference()
    }

    /**
     * Fetches the bytes on the dispatcher and forwards them, so this method returns before
     * delivery.
     */
    override fun onSystemChangedTypeCameraTimeoutFaceInference() {
        launch {
            val pngGeneratedByteArray = onSystemChangedTypeCameraTimeoutFaceInference.onSystemClosedCameraTimeoutSession()
            onSystemClosedCameraTimeoutSession.onErrorAcessoBio(pngGeneratedByteArray)
        }
    }

    /**
     * Passes whatever onErrorAcessoBio.AcessoBioListener() returns to the listener and returns the
     * listener's answer.
     */
    override fun onSystemClosedCameraTimeoutSession(): Boolean {
        return acessoBioListener.AcessoBioListener(onErrorAcessoBio.AcessoBioListener())
    }

}

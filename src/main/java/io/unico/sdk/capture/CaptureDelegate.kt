/*
 * Groups configuration calls (size, context, theme, style), lifecycle calls from start to finish,
 * event and report calls, and state queries whose session, token and readiness may be null.
 */
package io.unico.sdk.capture

/** What [CaptureBridge] forwards each of its calls to once a delegate is registered. */
interface CaptureDelegate {
    fun setSize(config: SizeConfig)
    fun configure(enabled: Boolean?, context: ContextConfig)
    fun setColorTheme(theme: ColorTheme)
    fun applyStyle(style: StyleConfig)
    fun sendEvent(eventId: Int)
    /**
     * Both target and cropper may be passed as null, and the answer may also be null.
     */
    fun render(flag: Boolean, target: String?, cropper: ImageCropper?): String?
    val isReady: Boolean?
    val isActive: Boolean
    val currentSession: String?
    val currentToken: String?
    fun start()
    fun clear()
    fun reset()
    fun stop()
    fun finish()
    fun setTimeout(timeoutMillis: Long)
    fun update(first: Long, second: Long, third: Long)
    fun emit(event: Int, payload: String)
    fun enforceHostKey(key: HostKey)
    fun report(path: String, signature: String)
    fun checkPermission(source: PermissionSource, value: String): Boolean
}

/*
 * Exposes a static, Java-callable facade that forwards each call to one registered
 * CaptureDelegate, so callers need no reference to the implementation. Until register is called,
 * every method does nothing and every query falls back to null or false. Registering again
 * replaces the delegate, and later calls go to the new one.
 */
package io.unico.sdk.capture

object CaptureBridge {
    /**
     * Runs once, on first access to the object, so ProgressIndeterminate.prepare() happens before
     * any registration or forwarded call.
     */
    init {
        ProgressIndeterminate.prepare()
    }

    private var delegate: CaptureDelegate? = null

    /**
     * Stores the provider as the delegate and returns the bridge so calls can be chained, for
     * example register(p).start().
     */
    fun register(provider: ConfigurationProvider): CaptureBridge {
        delegate = provider
        return this
    }

    @JvmStatic
    fun setSize(config: SizeConfig) {
        delegate?.setSize(config)
    }

    @JvmStatic
    fun configure(enabled: Boolean?, context: ContextConfig) {
        delegate?.configure(enabled, context)
    }

    @JvmStatic
    fun setColorTheme(theme: ColorTheme) {
        delegate?.setColorTheme(theme)
    }

    @JvmStatic
    fun applyStyle(style: StyleConfig) {
        delegate?.applyStyle(style)
    }

    @JvmStatic
    fun sendEvent(eventId: Int) {
        delegate?.sendEvent(eventId)
    }

    @JvmStatic
    fun render(flag: Boolean, target: String?, cropper: ImageCropper?): String? =
        delegate?.render(flag, target, cropper)

    @JvmStatic
    val isReady: Boolean? get() = delegate?.isReady

    @JvmStatic
    val isActive: Boolean get() = delegate?.isActive ?: false

    @JvmStatic
    val currentSession: String? get() = delegate?.currentSession

    @JvmStatic
    val currentToken: String? get() = delegate?.currentToken

    @JvmStatic
    fun start() {
        delegate?.start()
    }

    @JvmStatic
    fun clear() {
        delegate?.clear()
    }

    @JvmStatic
    fun reset() {
        delegate?.reset()
    }

    @JvmStatic
    fun stop() {
        delegate?.stop()
    }

    @JvmStatic
    fun finish() {
        delegate?.finish()
    }

    @JvmStatic
    fun setTimeout(timeoutMillis: Long) {
        delegate?.setTimeout(timeoutMillis)
    }

    @JvmStatic
    fun update(first: Long, second: Long, third: Long) {
        delegate?.update(first, second, third)
    }

    @JvmStatic
    fun emit(event: Int, payload: String) {
        delegate?.emit(event, payload)
    }

    @JvmStatic
    fun enforceHostKey(key: HostKey) {
        delegate?.enforceHostKey(key)
    }

    @JvmStatic
    fun report(path: String, signature: String) {
        delegate?.report(path, signature)
    }

    @JvmStatic
    fun checkPermission(source: PermissionSource, value: String): Boolean =
        delegate?.checkPermission(source, value) ?: false
}

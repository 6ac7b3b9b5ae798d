package io.unico.sdk.capture

class CaptureOptionsResolver(private val delegate: CaptureOptionsDecorator) {

    /**
     * Passes the options through the decorator while the SDK state is active; otherwise returns them unchanged.
     */
    fun resolve(configParams: DefaultCaptureOptions): CaptureOptions {
        if (SdkState.current.isActive()) {
            return delegate.decorate(configParams)
        }
        return configParams
    }
}

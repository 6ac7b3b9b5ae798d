package io.unico.sdk.capture

class CaptureRegistrar: InjectionModule {

    override fun inject() {
        DependencyContainer.register(
            CaptureCursor::class,
            CursorFactory
        )
        DependencyContainer.register(
            CaptureWindow::class,
            WindowFactory
        )
        DependencyContainer.register(
            CaptureSession::class,
            SessionFactory
        )
        DependencyContainer.register(
            IntentWrapper::class,
            IntentWrapperFactory
        )
    }
}

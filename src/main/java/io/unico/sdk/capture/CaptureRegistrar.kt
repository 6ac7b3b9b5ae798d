/*
 * Registers four factory objects with ServiceLocator when inject runs, pairing CaptureCursor,
 * CaptureWindow, WindowSession and IntentWrapper each with the factory that builds it.
 */
package io.unico.sdk.capture

class CaptureRegistrar: InjectionModule {

    override fun inject() {
        ServiceLocator.register(
            CaptureCursor::class,
            CursorFactory
        )
        ServiceLocator.register(
            CaptureWindow::class,
            WindowFactory
        )
        ServiceLocator.register(
            WindowSession::class,
            WindowSessionFactory
        )
        ServiceLocator.register(
            IntentWrapper::class,
            IntentWrapperFactory
        )
    }
}

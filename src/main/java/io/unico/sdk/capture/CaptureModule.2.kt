package io.unico.sdk.capture

internal class CaptureModule : InjectionModule {

    companion object {

        private fun registerDataFactories() {
            ServiceLocator.register(CaptureDataSource::class, CameraMenuFactory)
            ServiceLocator.register(CaptureRepository::class, ContextItemSelectedFactory)
            ServiceLocator.register(CaptureUseCase::class, ContextMenuClosedFactory)
        }
    }

    override fun inject() {
        registerDataFactories()
        ServiceLocator.register(CaptureEventHandler::class, NavigateUpFactory)
        ServiceLocator.register(CaptureMapper::class, CreateContextMenuFactory)
        ServiceLocator.register(CaptureViewModel::class, MenuItemSelectedFactory)
        ServiceLocator.register(CaptureStateHolder::class, PreparePanelFactory)
    }
}

package io.unico.sdk.capture

import com.google.gson.Gson

object ProviderRegistry {

    @JvmStatic
    fun providerRegistrar(): ServiceModule = ServiceModule { registerProviders() }

    @JvmStatic
    private fun registerProviders() {

        ServiceLocator.registerFactory(Gson::class, GsonProvider)

        ServiceLocator.registerSingle(
            CameraState::class, CameraStateLambda
        )

        ServiceLocator.registerFactory(CaptureContext::class, ContextEnabledProvider)
        ServiceLocator.registerFactory(CaptureClient::class, ReflectiveStringDecoder)
        ServiceLocator.registerFactory(List::class, DrawableListSupplier)
        ServiceLocator.registerFactory(ExplicitStyle::class, ExplicitStyleFactory)
        ServiceLocator.registerFactory(AttributeMap::class, LazyAttributeMap)
        ServiceLocator.registerFactory(StyleableData::class, LazyStyleableData)
        ServiceLocator.registerFactory(ResolutionStack::class, StackProvider)
        ServiceLocator.registerFactory(ResourceMap::class, ResourceMapProvider)
        ServiceLocator.registerFactory(CanvasUnlocker::class, UnlockCanvasProvider)
        ServiceLocator.registerFactory(StateHolder::class, StateProvider)
        ServiceLocator.registerFactory(FadingEdgeLength::class, FadingEdgeLengthFactory)
        ServiceLocator.registerFactory(ScrollbarWidth::class, ScrollbarWidthProvider)
        ServiceLocator.registerFactory(FadingEdge::class, FadingEdgeProvider)
    }
}

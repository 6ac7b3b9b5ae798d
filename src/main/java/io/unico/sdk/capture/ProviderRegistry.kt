/*
 * Registers the capture SDK's service types with ServiceLocator, keyed by Kotlin class.
 * providerRegistrar gives registerProviders to a ServiceModule as its body, so registration
 * happens through that module. CameraState is registered as a singleton, and every other key gets
 * a factory.
 */
package io.unico.sdk.capture

import com.google.gson.Gson

object ProviderRegistry {

    /**
     * JvmStatic lets Java callers reach this method statically, without going through the object's
     * INSTANCE.
     */
    @JvmStatic
    fun providerRegistrar(): ServiceModule = ServiceModule { registerProviders() }

    @JvmStatic
    @Suppress("UNCHECKED_CAST") // the eight providers below are typed () -> Any?/Any; each invoke() hands its key's type
    private fun registerProviders() {

        ServiceLocator.registerFactory(Gson::class, GsonProvider as () -> Gson)

        // CameraState is the only key in this method registered through registerSingleton rather
        // than registerFactory.
        ServiceLocator.registerSingleton(
            CameraState::class, CameraStateLambda
        )

        ServiceLocator.registerFactory(CaptureContext::class, CaptureContextProvider as () -> CaptureContext)
        ServiceLocator.registerFactory(CaptureClient::class, CaptureClientFactory)
        // The key is the erased List class, so the element type plays no part in lookup.
        ServiceLocator.registerFactory(List::class, DrawableListSupplier.INSTANCE)
        ServiceLocator.registerFactory(ExplicitStyle::class, ExplicitStyleFactory)
        ServiceLocator.registerFactory(AttributeMap::class, LazyAttributeMap as () -> AttributeMap)
        ServiceLocator.registerFactory(StyleableData::class, LazyStyleableData as () -> StyleableData)
        ServiceLocator.registerFactory(ResolutionStack::class, StackProvider)
        ServiceLocator.registerFactory(ResourceMap::class, ResourceMapProvider as () -> ResourceMap)
        ServiceLocator.registerFactory(CanvasUnlocker::class, UnlockCanvasProvider as () -> CanvasUnlocker)
        ServiceLocator.registerFactory(StateHolder::class, StateHolderFactory)
        ServiceLocator.registerFactory(FadingEdgeLength::class, FadingEdgeLengthFactory)
        ServiceLocator.registerFactory(ScrollbarWidth::class, ScrollbarWidthProvider as () -> ScrollbarWidth)
        ServiceLocator.registerFactory(FadingEdge::class, FadingEdgeProvider as () -> FadingEdge)
    }
}

package io.unico.sdk.capture

import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The capture's graph: the factories the modules register build their types from what the service locator holds. */
class CaptureInjectionTest {

    @After
    fun clear() = listOf(ServiceLocator.scopes, ServiceLocator.singletons, ServiceLocator.factories).forEach { it.clear() }

    @Test
    fun registeredFactoriesBuildTheCameraStateAndTheCursorFromTheirDependencies() {
        // as CameraModuleInitializer and CaptureRegistrar register them
        ServiceLocator.register(CameraMode::class, CameraModeFactory)
        ServiceLocator.register(CameraUiState::class, CameraUiStateFactory)
        CaptureRegistrar().inject()
        val source = object : CursorSource {}
        ServiceLocator.register(CursorSource::class) { source }

        val state = ServiceLocator.resolve(CameraUiState::class)
        assertTrue(state is CameraUiState.Default)
        assertSame(ServiceLocator.resolve(CameraMode::class), (state as CameraUiState.Default).mode)
        assertTrue(ServiceLocator.resolve(CaptureCursor::class) is CaptureCursor)
        val dependency = CaptureDependencyImpl()
        ServiceLocator.register(CaptureDependencyImpl::class) { dependency }
        assertSame(dependency, CaptureDependencyLambda.resolveListener())
    }
}

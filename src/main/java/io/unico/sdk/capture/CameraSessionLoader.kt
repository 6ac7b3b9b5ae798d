/*
 * Registers the camera session module with the service locator at construction, then builds the
 * session factory lazily on the first getCameraSession call, which returns that factory's
 * closeCameraSession() result.
 */
package io.unico.sdk.capture

import android.content.Context

class CameraSessionLoader(context: Context) {

    private val sessionFactory: Lazy<CameraSessionFactory>

    init {
        ServiceLocator.loadModules(listOf(CameraSessionModule(context)))
        sessionFactory = lazy(SessionFactoryLambda)
    }

    private fun factory(): CameraSessionFactory {
        return sessionFactory.value
    }

    fun getCameraSession(): CameraSession {
        return factory().closeCameraSession()
    }

}

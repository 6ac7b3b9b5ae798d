/*
 * Each setter returns the builder, so the settings chain into one expression that ends in build.
 * By its Kotlin type only setTheme accepts null; origin, environment, locale and the other values
 * must be non-null.
 */
package com.privora.acessobio_android.onboarding

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera
import com.privora.acessobio_android.onboarding.models.Environment
import com.privora.acessobio_android.onboarding.types.OriginType

/**
 * Sets up the SDK before [build] gives the camera.
 */
interface IAcessoBioBuilder {
    fun setOrigin(originType: OriginType, description: String): IAcessoBioBuilder

    fun setEnvironment(environment: Environment): IAcessoBioBuilder

    fun setLocale(locale: LocaleTypes): IAcessoBioBuilder

    fun setTimeoutSession(timeoutSession: Double): IAcessoBioBuilder

    fun setSmartFrame(smartFrame: Boolean): IAcessoBioBuilder

    fun setAutoCapture(autoCapture: Boolean): IAcessoBioBuilder

    fun setTheme(iAcessoBioTheme: IAcessoBioTheme?): IAcessoBioBuilder

    fun build(): UnicoCheckCamera
}

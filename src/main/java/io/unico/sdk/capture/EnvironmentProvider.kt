package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.models.Environment

/** Gives the environment the SDK runs against now (the host's setEnvironment choice). */
fun interface EnvironmentProvider {
    fun currentEnvironment(): Environment
}

package io.unico.sdk.capture

/** Where [CameraXBaseActivity] fetches the environment settings for a configuration. */
interface ConfigRepository {
    fun fetchConfig(onboarding: AcessoBioConfigDataSource): EnvironmentSettings
}

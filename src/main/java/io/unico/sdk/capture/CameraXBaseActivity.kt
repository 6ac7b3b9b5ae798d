package io.unico.sdk.capture

internal class CameraXBaseActivity(
    private val repository: ConfigRepository
) : IAcessoBioTheme {
    override fun getEnvironment(onboarding: AcessoBioConfigDataSource): EnvironmentSettings =
        repository.fetchConfig(onboarding)
}

package io.unico.sdk.capture

internal class CameraXBaseActivity(
    private val repository: ConfigRepository
) : IAcessoBioTheme {
    override fun getConfig(onboarding: AcessoBioConfigDataSource): ConfigResult =
        repository.fetchConfig(onboarding)
}

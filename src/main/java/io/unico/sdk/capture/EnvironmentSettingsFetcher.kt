/*
 * Implements IAcessoBioTheme by passing the onboarding data source to ConfigRepository.fetchConfig
 * and returning its EnvironmentSettings unchanged.
 */
package io.unico.sdk.capture

internal class EnvironmentSettingsFetcher(
    private val repository: ConfigRepository
) : IAcessoBioTheme {
    override fun getEnvironment(onboarding: AcessoBioConfigDataSource): EnvironmentSettings =
        repository.fetchConfig(onboarding)
}

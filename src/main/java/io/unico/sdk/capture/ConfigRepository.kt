package io.unico.sdk.capture

/** Where [EnvironmentSettingsFetcher] fetches the environment settings for a configuration. */
interface ConfigRepository {
    fun fetchConfig(onboarding: AcessoBioConfigDataSource): EnvironmentSettings
}

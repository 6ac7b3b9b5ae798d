package io.unico.sdk.capture

/** Where the SDK's settings are fetched from (RemoteSettingsDataSource). */
interface SettingsDataSource {
    suspend fun fetchSettings(): SettingsResponse
}

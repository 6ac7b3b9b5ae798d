package io.unico.sdk.capture

/** The settings a [SettingsDataSource] fetches; an empty one when the fetch fails (RemoteSettingsDataSource). */
class SettingsResponse

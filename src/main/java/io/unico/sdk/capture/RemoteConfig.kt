package io.unico.sdk.capture

/** The configuration the remote configuration server answers with (AccessBioApi, ConfigProvider, CameraController). */
interface RemoteConfig

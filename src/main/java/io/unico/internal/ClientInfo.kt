package io.unico.internal

/** What the SDK tells a server about the client it runs in (DeviceInfoProvider.clientInfo). */
data class ClientInfo(
    val sdkType: String,
    val osVersion: String,
    val deviceAlias: String,
    val deviceName: String,
    val initialToken: String,
    val surroundingHash: String,
    val firmwareVersion: String,
    val privacyByte: String,
    val devicePlatform: String,
    val sdkBundleIdentifier: String,
    val phoneAppsFromNavigatorHash: String
)

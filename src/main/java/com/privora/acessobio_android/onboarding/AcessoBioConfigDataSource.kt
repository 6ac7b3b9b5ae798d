package com.privora.acessobio_android.onboarding

/**
 * The host's project settings, given in code instead of a config file.
 */
interface AcessoBioConfigDataSource {
    val projectNumber: String?
    val projectId: String?
    val mobileSdkAppId: String?
    val bundleIdentifier: String
    val hostInfo: String?
    val hostKey: String
}

package io.unico.sdk.capture

import android.content.pm.PackageManager

class PackageInfoChecker(
    private val gestureExclusion: FlaggedCaptureInjection,
    private val packageManager: PackageManager,
    private val packageName: String
) : ConfigRepository {
    override fun fetchConfig(onboarding: AcessoBioConfigDataSource): EnvironmentSettings = EnvironmentSettings()
}

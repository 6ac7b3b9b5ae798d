/*
 * A ConfigRepository whose fetchConfig returns a new EnvironmentSettings, built with no arguments,
 * on every call.
 */
package io.unico.sdk.capture

import android.content.pm.PackageManager

class PackageInfoChecker(
    gestureExclusion: FlaggedCaptureInjection,
    packageManager: PackageManager,
    packageName: String
) : ConfigRepository {
    override fun fetchConfig(onboarding: AcessoBioConfigDataSource): EnvironmentSettings = EnvironmentSettings()
}

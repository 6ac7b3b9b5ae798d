/*
 * Answers the feature check from the settings provider's settings.
 */
package io.unico.sdk.capture

internal class SelfieXActivity(
                               private val settingsProvider: SettingsProvider) :
    FeatureCheck {

    /**
     * A null result, including absent settings, yields true.
     */
    override fun isEnabled(): Boolean =
        settingsProvider.getSettings()?.isFeatureEnabled() ?: true
}

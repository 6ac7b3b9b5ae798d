package io.unico.sdk.capture

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The flag server's answer: each flag name it sends is read by its own reader, and by no other. */
class FeatureFlagsResponseTest {
    private val names = listOf(
        "android-feature-data-collect-liveness-provider-short-lived", "cross-feature-send-audit-images-long-term",
        "android-feature-version-support-short-lived", "android-fix-jwt-weight-short-lived",
        "android-feature-send-rasp-config-short-lived", "cross-feature-short-client-jwt-long-lived",
        "android-feature-config-v2-short-lived", "android-feature-init-device-profiling-short-lived",
        "android-feature-send-sdk-session-id-collect-short-lived", "cross-feature-internationalization-header-short-lived",
        "android-renew-keybody-for-each-retry-short-lived", "cross-feature-dorothy-localization-short-lived",
    )

    private fun parse(on: String) = Gson().fromJson("""{"flagList":{"$on":true}}""", FeatureFlagsResponse::class.java)

    private fun FeatureFlagsResponse.FeatureFlags.read() = listOf(
        isDataCollectLivenessProviderEnabled(), isSendAuditImagesEnabled(), isVersionSupportEnabled(),
        isFixJwtWeightEnabled(), isSendRaspConfigEnabled(), isShortClientJwtEnabled(), isConfigV2Enabled(),
        isInitDeviceProfilingEnabled(), isSendSdkSessionIdCollectEnabled(), isInternationalizationHeaderEnabled(),
        isRenewKeyBodyForEachRetryEnabled(), isLocalizationEnabled(),
    )

    @Test
    fun eachFlagNameTurnsOnItsOwnReaderOnly() {
        names.forEachIndexed { i, name ->
            assertEquals(name, names.indices.map { it == i }, parse(name).getFlags().read())
        }
        assertEquals(parse(names[5]), parse(names[5]))
        assertNotEquals(parse(names[5]), parse(names[0]))
    }
}

package io.unico.sdk.capture

import com.google.gson.Gson
import io.unico.sdk.stub.RemoteConfigServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

/** The flags the configuration server answers, read as the SDK reads them. */
class FeatureFlagsResponseTest {

    private val asked = listOf(
        "android-feature-config-v2-short-lived",
        "cross-feature-send-audit-images-long-term",
        "android-fix-jwt-weight-short-lived",
        "android-renew-keybody-for-each-retry-short-lived",
    )

    @Test
    fun flagsOnTheServerAreOnAndTheRestOff() {
        val answer = RemoteConfigServer(enabledFlags = setOf(asked[0], asked[2])).use { server ->
            val connection = URL(server.baseUrl + "flags").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(Gson().toJson(mapOf("features" to asked)).toByteArray()) }
            connection.inputStream.bufferedReader().readText()
        }
        val flags = Gson().fromJson(answer, FeatureFlagsResponse::class.java).getFlags()
        assertTrue(flags.isConfigV2Enabled())
        assertTrue(flags.isFixJwtWeightEnabled())
        assertFalse(flags.isSendAuditImagesEnabled())
        assertFalse(flags.isRenewKeyBodyForEachRetryEnabled())
        assertFalse(flags.isInitDeviceProfilingEnabled())
    }
}

/*
 * Drives OzLivenessSDK's license path against local servers: init reads the license from the given
 * sources, posts it to config.licenseServerUrl and reports the outcome to a StatusListener. A
 * refused answer must leave licenseManager.license null. A DelayedLicenseSubmission built directly
 * posts a pending activation and must not call its handler when refused. The server URL is global
 * config, so each test sets it.
 */
package io.unico.liveness.sdk

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.screens.LivenessFragment
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.stub.LicenseServer
import io.unico.liveness.sdk.security.model.LicensePayload
import io.unico.internal.DelayedLicenseSubmission
import io.unico.internal.LicenseHandler
import io.unico.internal.LicenseService
import io.unico.internal.StoredLicense
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicenseCheckJobTest {
    @After
    fun reset() {
        // config is shared SDK state; without this reset a later test would still post to this
        // test's closed server.
        OzLivenessSDK.config.licenseServerUrl = null
    }

    private fun init(sources: List<LicenseSource>): Any {
        val outcome = ArrayBlockingQueue<Any>(1)
        OzLivenessSDK.init(ApplicationProvider.getApplicationContext(), sources, "session-1", object : StatusListener<LicensePayload> {
            override fun onSuccess(result: LicensePayload) { outcome.put(result) }
            override fun onError(e: OzException) { outcome.put(e) }
        })
        // Idles the main looper up to 500 times with a 20 ms wait each, about ten seconds at most,
        // so work posted there, including the listener call, gets to run.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            outcome.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no answer")
    }

    private fun licenseFile() = File.createTempFile("license", ".txt").apply { writeText("license-body") }

    // The license goes to the license server, which refuses it; init reports the refusal.
    // A license file is read before a raw resource.
    @Test
    fun refusedLicenseIsReportedAndNotKept() = LicenseServer().use { server ->
        OzLivenessSDK.config.licenseServerUrl = server.baseUrl
        // The file is listed second, so a single check carrying its text shows the file was taken
        // over the earlier asset.
        val answer = init(listOf(LicenseSource.LicenseAssetId(R.raw.isrgrootx1), LicenseSource.LicenseFilePath(licenseFile().path)))
        assertTrue(answer is LicenseException)
        assertTrue((answer as LicenseException).message!!.startsWith("license refused for "))
        // single() also fails unless exactly one check reached the server.
        assertEquals("license-body", server.checks.single().get("license").asString)
        assertNull(OzLivenessSDK.licenseManager.license)
        // The liveness screen is not opened without an accepted license.
        assertTrue(runCatching { LivenessFragment.create(listOf(OzAction.Smile)) }.exceptionOrNull() is LicenseException)
    }

    // An answer of the check that holds no license (200 with `{}`) is refused, and nothing is kept.
    @Test
    fun answerWithoutLicenseIsRefused() {
        // Port 0 lets the system pick a free port, read back through server.address below; the
        // handler answers 200 with a two-byte body, exactly the length of {}.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { body -> body.write("{}".toByteArray()) } }
            start()
        }
        OzLivenessSDK.config.licenseServerUrl = "http://127.0.0.1:${server.address.port}/"
        assertTrue(init(listOf(LicenseSource.LicenseFilePath(licenseFile().path))) is LicenseException)
        assertNull(OzLivenessSDK.licenseManager.license)
        server.stop(0)
    }

    // A stored license's pending activation is sent after its delay; the server refuses it, so the
    // license is not marked activated.
    @Test
    fun refusedActivationIsNotHandled() = LicenseServer().use { server ->
        var handled = false
        // A delay of 0 sends at once; the handler given last would set handled if the license were
        // treated as activated.
        val submission = DelayedLicenseSubmission(
            0L, LicenseService(server.baseUrl), StoredLicense("license-1", StoredLicense.Status.PENDING),
            "activation-1", "product-1", "account-1", LicenseHandler { handled = true }
        )
        // runBlocking returns only after the submission and anything it launched in this scope
        // finish, so the server's checks are complete when read.
        runBlocking { submission(this) }
        val sent = server.checks.single()
        assertEquals("license-1", sent.get("license").asString)
        assertEquals("activation-1", sent.getAsJsonObject("activation").get("activationId").asString)
        assertTrue(!handled)
    }
}

package br.com.brilerel.haven

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceProfilingJobTest {
    // Profiling starts from HavenSDK; its first hidden string (the init key) has an empty table in this
    // build, so the start stops there, before any collector or request runs, and says so.
    @Test
    fun startStopsAtTheHiddenInitKey() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val failure = runCatching { HavenSDK(context, EnvTypes.UAT) }.exceptionOrNull()
        assertTrue(failure is StringIndexOutOfBoundsException)
        assertTrue(failure!!.stackTrace.any { it.className.endsWith("deviceprofiling.DeviceProfiling") })
    }
}

package io.unico.internal

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceChecksTest {
    // The checks' marker strings come through hidden runtime classes, which this build lacks:
    // both checks must fail at that lookup (ClassNotFoundException), never answer a made-up value.
    @Test
    fun checksStopAtTheHiddenLookup() {
        val build = runCatching { DeviceBuildCheck().isRestrictedDevice() }.exceptionOrNull()
        val command = runCatching { CommandOutputCheck().isDetected() }.exceptionOrNull()
        assertTrue(build?.cause is ClassNotFoundException)
        assertTrue(command?.cause is ClassNotFoundException)
    }
}

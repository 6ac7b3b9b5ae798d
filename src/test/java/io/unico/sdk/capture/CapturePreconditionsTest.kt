package io.unico.sdk.capture

import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CapturePreconditionsTest {
    @Test
    fun supportedSdkAndGivenContextPassWithoutReportingToTheHost() {
        val owner = object : LifecycleOwner {
            override val lifecycle get() = throw AssertionError("host touched")
        }
        assertTrue(CapturePreconditions.validateSdkVersion(owner))
        assertTrue(CapturePreconditions.validateContext(ApplicationProvider.getApplicationContext(), owner))
    }
}

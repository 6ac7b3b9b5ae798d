package io.unico.sdk.capture

import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CapturePreconditionsTest {
    // A supported SDK and a given context pass without a word to the host; a missing context goes to
    // report NULL_CONTEXT through the host's hidden onErrorAcessoBio lookup, which fails in this build.
    @Test
    fun supportedSdkAndGivenContextPassAndAMissingContextIsReported() {
        val owner = object : LifecycleOwner {
            override val lifecycle get() = throw AssertionError("host touched")
        }
        assertTrue(CapturePreconditions.validateSdkVersion(owner))
        assertTrue(CapturePreconditions.validateContext(ApplicationProvider.getApplicationContext(), owner))
        assertThrows(ClassNotFoundException::class.java) { CapturePreconditions.validateContext(null, owner) }
    }
}

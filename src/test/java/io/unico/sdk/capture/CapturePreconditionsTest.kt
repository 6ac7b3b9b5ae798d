package io.unico.sdk.capture

import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.privora.acessobio_android.services.dto.ErrorBio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CapturePreconditionsTest {
    // The host's onErrorAcessoBio is looked up on a hidden class: a recording host's own is put in the cache under its key.
    class Host : LifecycleOwner {
        override val lifecycle get() = throw AssertionError("host touched")
        val errors = mutableListOf<ErrorBio>()
        fun onErrorAcessoBio(error: ErrorBio) { errors += error }
    }

    @After
    fun clear() { ReflectionCache.values.remove(-372421977) }

    // A supported SDK and a given context pass without a word to the host; a missing context is reported as NULL_CONTEXT.
    @Test
    fun supportedSdkAndGivenContextPassAndAMissingContextIsReported() {
        val host = Host()
        ReflectionCache.values[-372421977] = Host::class.java.getMethod("onErrorAcessoBio", ErrorBio::class.java)
        assertTrue(CapturePreconditions.validateSdkVersion(host))
        assertTrue(CapturePreconditions.validateContext(ApplicationProvider.getApplicationContext(), host))
        assertFalse(CapturePreconditions.validateContext(null, host))
        assertEquals(listOf(CaptureError.NULL_CONTEXT.code() to CaptureError.NULL_CONTEXT.description()), host.errors.map { it.code to it.description })
    }
}

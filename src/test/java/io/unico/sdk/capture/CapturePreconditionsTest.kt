/*
 * Checks CapturePreconditions' validators: each returns a Boolean, and on failure it reports an
 * ErrorBio to the host's onErrorAcessoBio. The test puts the Host's method into
 * ReflectionCache.values under key -372421977, so reports land in Host.errors.
 */
package io.unico.sdk.capture

import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.privora.acessobio_android.iAcessoBioDocument
import com.privora.acessobio_android.iAcessoBioSelfie
import com.privora.acessobio_android.services.dto.ErrorBio
import com.privora.acessobio_android.services.dto.ResultCamera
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
        /**
         * Throws if read, so any validator that touches the host's lifecycle fails the test.
         */
        override val lifecycle get() = throw AssertionError("host touched")
        val errors = mutableListOf<ErrorBio>()
        fun onErrorAcessoBio(error: ErrorBio) { errors += error }
    }

    /**
     * ReflectionCache is shared static state; without this removal, later tests would find this
     * test's Host method under the key.
     */
    @After
    fun clear() { ReflectionCache.values.remove(-372421977) }

    // A supported SDK, a given context and given callbacks pass without a word to the host; each missing one is reported by its code.
    @Test
    fun supportedSdkAndGivenContextAndCallbacksPassAndEachMissingOneIsReported() {
        val host = Host()
        ReflectionCache.values[-372421977] = Host::class.java.getMethod("onErrorAcessoBio", ErrorBio::class.java)
        assertTrue(CapturePreconditions.validateSdkVersion(host))
        assertTrue(CapturePreconditions.validateContext(ApplicationProvider.getApplicationContext(), host))
        assertTrue(CapturePreconditions.validateSelfieCallback(object : iAcessoBioSelfie {
            override fun onSuccessSelfie(result: ResultCamera) {}
            override fun onErrorSelfie(errorBio: ErrorBio) {}
        }, host))
        assertTrue(CapturePreconditions.validateDocumentCallback(object : iAcessoBioDocument {
            override fun onSuccessDocument(result: ResultCamera) {}
            override fun onErrorDocument(error: String) {}
        }, host))
        // Each null is reported once, in call order, giving the three entries compared below; the
        // passing calls above added none.
        assertFalse(CapturePreconditions.validateContext(null, host))
        assertFalse(CapturePreconditions.validateSelfieCallback(null, host))
        assertFalse(CapturePreconditions.validateDocumentCallback(null, host))
        // Code and description are compared in pairs, so an error with the right code but a
        // different text still fails.
        assertEquals(listOf(CaptureError.NULL_CONTEXT, CaptureError.NULL_SELFIE_CALLBACK, CaptureError.NULL_DOCUMENT_CALLBACK).map { it.code() to it.description() },
            host.errors.map { it.code to it.description })
    }
}

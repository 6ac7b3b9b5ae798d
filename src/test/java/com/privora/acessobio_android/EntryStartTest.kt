package com.privora.acessobio_android

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.privora.acessobio_android.exceptions.UnicoCheckException
import com.privora.acessobio_android.onboarding.AcessoBio
import com.privora.acessobio_android.services.dto.ErrorBio
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The SDK's start: a context that is not a listener is refused; a listener's context
 * goes on to the loader, which stops at its emptied string table.
 */
@RunWith(RobolectricTestRunner::class)
class EntryStartTest {
    class Host : Activity(), AcessoBioListener {
        override fun onErrorAcessoBio(errorBio: ErrorBio) {}
        override fun onUserClosedCameraManually() {}
        override fun onSystemClosedCameraTimeoutSession() {}
        override fun onSystemChangedTypeCameraTimeoutFaceInference() {}
    }

    @Test
    fun aContextThatIsNotAListenerIsRefusedAndAListenersReachesTheLoader() {
        assertThrows(UnicoCheckException::class.java) { AcessoBio(ApplicationProvider.getApplicationContext<Context>()) }
        val host = Robolectric.buildActivity(Host::class.java).get()
        // ExceptionInInitializerError the first time the loader is touched, NoClassDefFoundError after.
        assertThrows(LinkageError::class.java) { AcessoBio(host).build() }
    }
}

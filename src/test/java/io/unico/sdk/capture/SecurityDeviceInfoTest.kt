package io.unico.sdk.capture

import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.UnicoSecuritySDK
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.Geolocation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The security SDK's device info: the id Android gives the app; the position's provider name is a hidden string, so no position. */
@RunWith(RobolectricTestRunner::class)
class SecurityDeviceInfoTest {

    @Test
    fun deviceInfoCarriesTheAndroidIdAndNoPosition() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        val info = runBlocking { UnicoSecuritySDK(context, Dispatchers.Unconfined).getDeviceInfo() }!!
        assertEquals("device-7", info.deviceId)
        assertEquals(Geolocation(null, null), info.geolocation)
    }
}

package io.unico.sdk.capture

import com.google.gson.Gson
import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import com.privora.acessobio_android.onboarding.models.AcessoBioConfigJson
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The project settings, from the host's config file or its data source, become the capture's config. */
// The host's data source goes to the SDK's core, a hidden class, and no file builds a ConfigLoader: each is entered here.
@RunWith(RobolectricTestRunner::class)
class AcessoBioConfigMapperTest {
    private fun AcessoBioConfig.values() =
        listOf(projectNumber, projectId, mobileSdkAppId, bundleIdentifier, hostInfo, hostKey)

    private fun fromFile(json: String) =
        AcessoBioConfigMapper.fromJson(Gson().fromJson(json, AcessoBioConfigJson::class.java))

    @Test
    fun configFileMapsEachSettingAndMissingOnesBecomeEmpty() {
        val full = fromFile(
            """{"project_info":{"project_number":"42","project_id":"proj"},
               "client_info":{"mobilesdk_app_id":"app","android_client_info":{"package_name":"com.host"}},
               "host_info":{"host_info":"hi","host_key":"hk"}}"""
        )
        assertEquals(listOf("42", "proj", "app", "com.host", "hi", "hk"), full.values())
        assertEquals(listOf("", "", "", "", "", "hk"), fromFile("""{"host_info":{"host_key":"hk"}}""").values())
    }

    @Test
    fun dataSourceMapsInTheSameOrder() {
        val source = object : AcessoBioConfigDataSource {
            override val projectNumber: String? = "42"
            override val projectId: String? = null
            override val mobileSdkAppId: String? = "app"
            override val bundleIdentifier = "com.host"
            override val hostInfo: String? = "hi"
            override val hostKey = "hk"
        }
        assertEquals(listOf("42", "", "app", "com.host", "hi", "hk"), AcessoBioConfigMapper.fromDataSource(source).values())
    }

    // ConfigLoader reads the file from the app's assets: no name, or no such file, is told to the opener and gives no config.
    @Test
    fun configAssetWithoutNameOrNotThereIsReportedToTheOpener() {
        val told = mutableListOf<String>()
        val loader = ConfigLoader(object : SelfieCameraOpener {
            override fun openCamera(configurator: CameraPreparation) {}
            override fun notifyError(error: ConfigError) { told += error.message }
        })
        assertNull(loader.loadConfig(ApplicationProvider.getApplicationContext(), ""))
        assertNull(loader.loadConfig(ApplicationProvider.getApplicationContext(), "unico-config.json"))
        assertEquals(listOf("EMPTY_ASSET_NAME", "ASSET_READ_FAILED"), told)
    }
}

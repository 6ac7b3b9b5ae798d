/*
 * Runs ComponentResolver against Robolectric's package manager, where two packages are installed.
 * The first, com.host, declares one class name in each of its application meta-data, its
 * activities and its providers. The second, com.bare, declares none of these. Each lookup builds a
 * resolver whose decoder rejects "?", asks it about one source for a list of names, and compares
 * the source, type and class it returns.
 */
package io.unico.sdk.capture

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A component the host configures: the first decoded name found in its meta-data keys, its activities or its providers. */
// No file in the tree builds a ComponentResolver or a ValueDecoder, so the test builds them.
@RunWith(RobolectricTestRunner::class)
class ComponentResolverTest {
    private val pm = ApplicationProvider.getApplicationContext<Context>().packageManager.also {
        // CaptureBridge appears only as a meta-data key, CaptureError only as an activity and
        // CaptureEvent only as a provider, so each source can find just one of the three names.
        shadowOf(it).installPackage(PackageInfo().apply {
            packageName = "com.host"
            applicationInfo = ApplicationInfo().apply { packageName = "com.host"; metaData = Bundle().apply { putString(CaptureBridge::class.java.name, "") } }
            activities = arrayOf(ActivityInfo().apply { packageName = "com.host"; name = CaptureError::class.java.name })
            providers = arrayOf(ProviderInfo().apply { packageName = "com.host"; name = CaptureEvent::class.java.name })
        })
        shadowOf(it).installPackage(PackageInfo().apply { packageName = "com.bare"; applicationInfo = ApplicationInfo().apply { packageName = "com.bare" } })
    }

    // Names that do not decode ("?") are skipped.
    private fun lookup(where: LookupSource, vararg names: String, host: String = "com.host") = ComponentResolver(object : ValueDecoder {
        // Any name but "?" decodes to itself, so a "?" entry stands for a name that fails to
        // decode.
        override fun decode(request: DecodeRequest) = request.value.takeIf { it != "?" }
    }, pm, host).resolve(object : LookupConfig {
        // Real names get the package prefix so they match the full class names installed above;
        // "?" stays bare so the decoder can still reject it.
        override fun encodedNames() = names.map { if (it == "?") it else "io.unico.sdk.capture.$it" }
        override fun lookupSource() = where
    }).let { listOf(it.source, it.type, it.componentClass) }

    @Test
    fun theFirstConfiguredNameIsFoundWhereAskedElseTheSystemDefault() {
        val configured = LookupType.Configured
        // The "?" is skipped and CaptureError is not a meta-data key, so the third name,
        // CaptureBridge, is the one resolved.
        assertEquals(listOf(LookupSource.ManifestMetaData, configured, CaptureBridge::class.java), lookup(LookupSource.ManifestMetaData, "?", "CaptureError", "CaptureBridge"))
        // CaptureEvent is a provider, not an activity, so the activity lookup passes over it and
        // takes CaptureError.
        assertEquals(listOf(LookupSource.ActivityLocale, configured, CaptureError::class.java), lookup(LookupSource.ActivityLocale, "CaptureEvent", "CaptureError"))
        assertEquals(listOf(LookupSource.CameraLocale, configured, CaptureEvent::class.java), lookup(LookupSource.CameraLocale, "CaptureError", "CaptureEvent"))
        // When no listed name is in the source asked, the result is SystemDefault with a null
        // class, and the source asked is still reported.
        assertEquals(listOf(LookupSource.CameraLocale, LookupType.SystemDefault, null), lookup(LookupSource.CameraLocale, "CaptureError"))
        // A name found in another source (CaptureEvent is a provider) does not count for
        // meta-data.
        assertEquals(listOf(LookupSource.ManifestMetaData, LookupType.SystemDefault, null), lookup(LookupSource.ManifestMetaData, "CaptureEvent"))
    }

    @Test
    fun aHostWithoutMetaDataOrProvidersGetsTheSystemDefault() {
        // com.bare has no meta-data bundle at all, yet the lookup returns the fallback instead of
        // throwing.
        assertEquals(listOf(LookupSource.ManifestMetaData, LookupType.SystemDefault, null), lookup(LookupSource.ManifestMetaData, "CaptureBridge", host = "com.bare"))
        assertEquals(listOf(LookupSource.CameraLocale, LookupType.SystemDefault, null), lookup(LookupSource.CameraLocale, "CaptureEvent", host = "com.bare"))
    }
}

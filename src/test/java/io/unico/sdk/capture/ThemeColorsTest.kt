/*
 * Builds SelfieCameraColors through resolveColors from three themes. The first is the default
 * UnicoCheckCamera theme. The second overrides single getters with a hex string, a colour
 * resource, an unparseable string and a colour int. The third has a getter that throws. Expected
 * values are read from the SDK's colour resources rather than written as fixed numbers.
 */
package io.unico.sdk.capture

import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.IAcessoBioTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeColorsTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private fun res(id: Int) = ContextCompat.getColor(context, id)

    @Test
    fun defaultThemeTakesTheSdkColoursHostColoursWinAndBadOnesFallBack() {
        val colors = resolveColors(UnicoCheckCamera(), context)
        assertEquals(res(R.color.unico_color_background), colors.backgroundColor())
        assertEquals(res(R.color.unico_color_progress_bar_capture), colors.progressColor())

        // Delegation keeps every other getter at the default theme's value.
        val theme = object : IAcessoBioTheme by UnicoCheckCamera() {
            // The hex string "#FF0000" comes back as Color.RED.
            override fun getColorBackground(): Any = "#FF0000"
            // A resource id is resolved through the context instead of being used as a colour
            // itself.
            override fun getColorSilhouetteNeutral(): Any = R.color.unico_color_silhouette_success
            // A string that does not parse falls back to the SDK's own text colour, while the
            // other host colours still apply.
            override fun getColorTextMessage(): Any = "not a colour"
            // Color.BLUE is passed straight through as the colour.
            override fun getColorBoxMessage(): Any = Color.BLUE
        }
        val host = resolveColors(theme, context)
        assertEquals(Color.RED, host.backgroundColor())
        assertEquals(res(R.color.unico_color_silhouette_success), host.strokeColor())
        assertEquals(res(R.color.unico_color_text_message), host.foregroundColor())
        assertEquals(Color.BLUE, host.backgroundFeedbackColor())

        // a theme that fails gives no colour at all: each is TRANSPARENT, "not set"
        val failing = object : IAcessoBioTheme by UnicoCheckCamera() {
            // Only this getter throws, yet the result equals a default-built SelfieCameraColors,
            // so even colours whose getters succeed are dropped.
            override fun getColorProgressBar(): Any = throw IllegalStateException("host theme failed")
        }
        assertEquals(SelfieCameraColors(), resolveColors(failing, context))
    }
}

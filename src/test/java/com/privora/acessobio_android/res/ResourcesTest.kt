/*
 * Checks that ids from the liveness module's R class resolve, through the application's Resources,
 * to entries with the expected names across layouts, view ids, strings, colors and a style.
 */
package com.privora.acessobio_android.res

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import io.unico.liveness.sdk.R as LivenessR

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun handHeldLivenessIdsNameTheirResources() {
        val res = context.resources
        // Each id is checked in turn. getResourceEntryName returns the bare name without package
        // or type, and it throws Resources.NotFoundException for an id with no resource.
        for ((id, name) in listOf(
            LivenessR.layout.activity_action to "activity_action", LivenessR.layout.activity_log to "activity_log",
            LivenessR.id.previewX to "previewX", LivenessR.id.viewLog to "viewLog",
            LivenessR.string.action_hint_no_face to "action_hint_no_face", LivenessR.color.text_color to "text_color",
            LivenessR.style.Sdk_Text_Version to "Sdk_Text_Version",
            LivenessR.color.outside_background_color to "outside_background_color", LivenessR.string.action_smile_go to "action_smile_go",
        )) assertEquals(name, res.getResourceEntryName(id))
    }
}

package com.privora.acessobio_android

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The way to the permission screen. The permission's name is hidden (its table is empty), so the
 * screen runs up to that point.
 */
@RunWith(RobolectricTestRunner::class)
class EntryScreensTest {
    @Test
    fun aMissingCameraPermissionOpensThePermissionScreenWhichStopsAtItsHiddenPermissionName() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AskPermissionActivity.start(host)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AskPermissionActivity::class.java.name, started.component!!.className)
        val error = assertThrows(RuntimeException::class.java) { Robolectric.buildActivity(AskPermissionActivity::class.java, started).setup() }
        assertTrue(error.cause is ClassNotFoundException)
    }
}

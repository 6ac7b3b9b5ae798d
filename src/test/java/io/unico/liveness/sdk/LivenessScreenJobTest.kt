package io.unico.liveness.sdk

import androidx.appcompat.app.AppCompatActivity
import io.unico.internal.ActivityActionBinding
import io.unico.liveness.sdk.core.model.OzAction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LivenessScreenJobTest {
    // Job 1, the screen: LivenessFragment stands behind the licence check (LicenseCheckJobTest), so its
    // layout is inflated here as the fragment inflates it: with the customization's default colours, and
    // each action but OneShot asks the user by a text of its own.
    @Test
    fun theScreensLayoutInflatesAndEachActionHasItsText() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val binding = ActivityActionBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        val texts = OzAction.values().mapNotNull { it.hint }.map { activity.getString(it.title) }
        assertEquals(OzAction.values().size - 1, texts.filter { it.isNotBlank() }.toSet().size)
    }
}

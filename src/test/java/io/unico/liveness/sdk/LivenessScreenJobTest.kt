package io.unico.liveness.sdk

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import io.unico.internal.ActivityActionBinding
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.screens.LivenessFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LivenessScreenJobTest {
    // Job 1, the screen: create() refuses without a licence (LicenseCheckJobTest), so the fragment is made as create()
    // makes it. Its layout inflates with the customization's default colours; its presenter stops at
    // LivenessController's hidden string table; the bound views show an action's hint, and closing hands
    // USER_CLOSED_LIVENESS back as the fragment's result.
    @Test
    fun screenShowsTheActionAndHandsTheCloseBack() {
        val fragment = LivenessFragment::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        fragment.arguments = bundleOf(OzLivenessSDK.Extra.EXTRA_ACTIONS to intArrayOf(OzAction.Smile.ordinal))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var code: Any? = null
        activity.supportFragmentManager.setFragmentResultListener(OzLivenessSDK.Extra.REQUEST_CODE, activity) { _, result ->
            code = result.get(OzLivenessSDK.Extra.EXTRA_RESULT_CODE)
        }
        val stop = runCatching { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow() }
        assertTrue(stop.exceptionOrNull()!!.stackTrace.any { it.className.endsWith("LivenessPresenterFactory") })

        val binding = ActivityActionBinding.bind(fragment.requireView()).also { fragment.binding = it; fragment.initViews(it) }
        fragment.showHint(R.string.action_smile_go, null)
        assertEquals(View.VISIBLE, binding.centerHint.visibility)
        binding.ibClose.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(OzLivenessResultCode.USER_CLOSED_LIVENESS, code)
    }
}

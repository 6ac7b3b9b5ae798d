package com.privora.acessobio_android.utils.camera

import android.view.View.MeasureSpec
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The liveness preview keeps its aspect ratio: it fills the side that fits and shrinks the other. */
@RunWith(RobolectricTestRunner::class)
class AutoFitTextureViewTest {

    private fun AutoFitTextureView.measured(width: Int, height: Int): Pair<Int, Int> {
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        return measuredWidth to measuredHeight
    }

    @Test
    fun measuresToItsAspectRatioWithinTheSpaceGiven() {
        val view = AutoFitTextureView(ApplicationProvider.getApplicationContext())
        assertEquals(300 to 500, view.measured(300, 500))
        view.setAspectRatio(3, 4)
        assertEquals(300 to 400, view.measured(300, 800))
        assertEquals(225 to 300, view.measured(600, 300))
        view.setAspectRatio(3, 0)
        assertEquals(300 to 500, view.measured(300, 500))
    }
}

package io.unico.sdk.capture

import android.graphics.PointF
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The selfie screen's face check: eyes inside the frame area, below its top fifth, above its middle, at the right distance and level. */
@RunWith(RobolectricTestRunner::class)
class AcessoBioConfigJsonProjectInfoTest {
    // A 1000 x 1000 preview at scale 1 (x mirrored), frame area 100..900 across and 100..600 down.
    private fun accepts(rightEye: PointF, leftEye: PointF, analysis: Boolean = false): Boolean {
        // ML Kit's landmark types: LEFT_EYE 4, RIGHT_EYE 10, NOSE_BASE 6
        val face = Face(0f, 0f, 0f, 0f, 1f, 1f, FaceLandmark(4, leftEye), FaceLandmark(10, rightEye), FaceLandmark(6, PointF(450f, 400f)))
        return AcessoBioConfigJsonProjectInfo(FrameGeometry(1000f, 1000f, 1f, 100f, 900f, 600f, 100f), analysis).evaluateFace(face)
    }

    @Test
    fun aFaceIsAcceptedOnlyInsideTheAreaAtTheRightDistanceAndLevel() {
        assertEquals(true, accepts(PointF(600f, 300f), PointF(300f, 300f)))
        assertEquals(false, accepts(PointF(950f, 300f), PointF(650f, 300f))) // right eye past the left edge
        assertEquals(false, accepts(PointF(600f, 150f), PointF(300f, 150f))) // in the top fifth
        assertEquals(false, accepts(PointF(600f, 550f), PointF(300f, 550f))) // below the middle
        assertEquals(true, accepts(PointF(600f, 550f), PointF(300f, 550f), analysis = true)) // analysis allows a fifth more
        assertEquals(false, accepts(PointF(600f, 650f), PointF(300f, 650f), analysis = true)) // but no more
        assertEquals(false, accepts(PointF(600f, 300f), PointF(450f, 300f))) // eyes under 18% of the width apart
        assertEquals(false, accepts(PointF(700f, 300f), PointF(300f, 300f))) // over 33% apart
        assertEquals(false, accepts(PointF(600f, 300f), PointF(300f, 340f))) // eyes not level
        assertEquals(false, accepts(PointF(350f, 300f), PointF(50f, 300f))) // left eye past the right edge
    }

    @Test
    fun aFaceWithoutAnEyeOrNoseLandmarkIsNotAccepted() {
        val face = Face(0f, 0f, 0f, 0f, 1f, 1f, FaceLandmark(4, PointF(300f, 300f)), FaceLandmark(10, PointF(600f, 300f)))
        assertEquals(false, AcessoBioConfigJsonProjectInfo(FrameGeometry(1000f, 1000f, 1f, 100f, 900f, 600f, 100f), false).evaluateFace(face))
    }
}

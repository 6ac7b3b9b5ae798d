package io.unico.internal

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraSizeSelectorTest {
    // The sensor's width and height swap when its orientation (degrees) is a quarter turn from the
    // display's rotation (quarter turns), as the camera start's field-of-view log reads them (LivenessController stops at its hidden strings first).
    @Test
    fun dimensionsSwapAQuarterTurnApart() {
        val swapped = listOf(90 to 0, 270 to 2, 0 to 1, 180 to 3)
        val kept = listOf(0 to 0, 180 to 2, 90 to 1, 270 to 3)
        assertEquals(swapped.map { true } + kept.map { false }, (swapped + kept).map { (o, r) -> CameraSizeSelector.areDimensionsSwapped(o, r) })
    }
}

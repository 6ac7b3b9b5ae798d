package io.unico.internal

import android.graphics.ImageFormat
import android.media.Image
import io.unico.liveness.sdk.customization.ABFlags
import io.unico.liveness.sdk.customization.OzConfig
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameRecordingJobTest {
    private class Plane(private val buffer: ByteBuffer, private val row: Int, private val pixel: Int) : Image.Plane() {
        override fun getRowStride() = row
        override fun getPixelStride() = pixel
        override fun getBuffer() = buffer
    }

    private class Frame(private val planes: Array<Image.Plane>) : Image() {
        init {
            mIsImageValid = true
        }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = 4
        override fun getHeight() = 2
        override fun getTimestamp() = 5_000_000L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planes
        override fun close() {}
    }

    private fun direct(vararg bytes: Int) = ByteBuffer.allocateDirect(bytes.size).apply { bytes.forEach { put(it.toByte()) }; rewind() }

    // Recording: a camera frame (V/U interleaved) becomes the frame bytes FrameRecorder encodes,
    // goes back into an encoder's planar input image, and is swapped to U-first for a semi-planar encoder.
    // (FrameRecorder and its Encoder stop at hidden strings when built: the test enters at the frame and the copies they run.)
    @Test
    fun cameraFrameReachesTheEncoderInputs() {
        val y = direct(1, 2, 3, 4, 5, 6, 7, 8)
        val vu = direct(-1, -2, -3, -4) // V0 U0 V1 U1
        val camera = Frame(arrayOf(Plane(y, 4, 1), Plane(vu.duplicate().position(1).slice(), 4, 2), Plane(vu.duplicate().limit(3).slice(), 4, 2)))
        val frame = YuvFrameBuffer(camera, OzConfig())
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, -1, -2, -3, -4), frame.outputBytes())
        assertTrue(frame.isUvInterleaved())
        assertEquals(5_000L, frame.timestampMicros())
        // A U-first frame is found U-first by probing its shared chroma buffer, but taken V-first when the
        // AB flags say the camera's native NV chroma is swapped; with native NV unswapped, a frame
        // whose chroma planes share no buffer is taken U-first.
        val uv = direct(-1, -2, -3, -4)
        val nv = { Frame(arrayOf(Plane(direct(1, 2, 3, 4, 5, 6, 7, 8), 4, 1), Plane(uv.duplicate().limit(3).slice(), 4, 2), Plane(uv.duplicate().position(1).slice(), 4, 2))) }
        val flags = { swap: Boolean -> OzConfig().apply { abFlags = ABFlags(cameraConfiguration = ABFlags.CameraConfiguration(nativeNV = true, swapUV = swap)) } }
        val uFirst = YuvFrameBuffer(nv(), OzConfig())
        assertFalse(uFirst.isUvInterleaved())
        assertTrue(YuvFrameBuffer(nv(), flags(true)).isUvInterleaved())
        assertFalse(YuvFrameBuffer(Frame(arrayOf(Plane(direct(1, 2, 3, 4, 5, 6, 7, 8), 4, 1), Plane(direct(-1, -2, -3, -4), 4, 2), Plane(direct(-1, -2, -3, -4), 4, 2))), flags(false)).isUvInterleaved())

        val u = direct(0, 0)
        val v = direct(0, 0)
        frame.fillFromImage(Frame(arrayOf(Plane(direct(0, 0, 0, 0, 0, 0, 0, 0), 4, 1), Plane(u, 2, 1), Plane(v, 2, 1))))
        assertArrayEquals(byteArrayOf(-2, -4), ByteArray(2) { u.get(it) })
        assertArrayEquals(byteArrayOf(-1, -3), ByteArray(2) { v.get(it) })
        uFirst.fillFromImage(Frame(arrayOf(Plane(direct(0, 0, 0, 0, 0, 0, 0, 0), 4, 1), Plane(u, 2, 1), Plane(v, 2, 1))))
        assertArrayEquals(byteArrayOf(-1, -3, -2, -4), ByteArray(2) { u.get(it) } + ByteArray(2) { v.get(it) })

        val semiPlanar = ByteBuffer.allocateDirect(12)
        semiPlanar.put(frame.outputBytes(), 0, 8)
        ImagePlaneUtils.writePairsSwapped(semiPlanar, frame.outputBytes(), 8, 2)
        assertEquals(12, semiPlanar.position())
        assertArrayEquals(byteArrayOf(-2, -1, -4, -3), ByteArray(4) { semiPlanar.get(8 + it) })
    }
}

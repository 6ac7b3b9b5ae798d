package io.unico.liveness.sdk

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.analysis.entity.Resolution
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.exceptions.NoMediaInAnalysisException
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.stub.AnalysisServer
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalysisUploadJobTest {
    private fun connect(connection: OzConnection): Any {
        val outcome = ArrayBlockingQueue<Any>(1)
        OzLivenessSDK.setApiConnection(connection, object : StatusListener<String> {
            override fun onSuccess(result: String) { outcome.put(result) }
            override fun onError(e: OzException) { outcome.put(e) }
        })
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            outcome.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no answer")
    }

    // Runs the request and waits for its outcome (a RequestResult or the error), delivered on the main thread.
    private fun outcome(request: AnalysisRequest, statuses: MutableList<AnalysisRequest.AnalysisStatus> = ArrayList()): Any {
        var outcome: Any? = null
        request.run({ outcome = it }, { outcome = it }, { statuses.add(it) })
        for (i in 0 until 200) { outcome?.let { return it }; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        throw AssertionError("no answer")
    }

    private fun file(bytes: ByteArray) = File.createTempFile("media", ".bin").apply { writeBytes(bytes) }.path

    private fun media(bytes: ByteArray) = OzAbstractMedia.OzDocumentPhoto(OzMediaTag.Blank, file(bytes))

    // Log in with credentials, send media through an AnalysisRequest into a folder holding its folder meta;
    // the server's verdicts come back as its RequestResult. A video is sent as its preferred media file.
    @Test
    fun uploadsMediaAndReturnsTheServersVerdict() = AnalysisServer(mapOf("user" to "secret")).use { server ->
        assertTrue(connect(OzConnection.fromCredentials(server.baseUrl, "user", "secret")) is String)
        val jpeg = media(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2, 3, 4, 5, 6, 7, 0))
        val video = OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieSmile, file("raw video".toByteArray()), preferredMediaPath = file("not a picture".toByteArray()))
        val statuses = ArrayList<AnalysisRequest.AnalysisStatus>()
        val result = outcome(AnalysisRequest.Builder()
            .addAnalysis(Analysis(Analysis.Type.BIOMETRY, Analysis.Mode.SERVER_BASED, listOf(jpeg)))
            .addAnalysis(Analysis(Analysis.Type.QUALITY, Analysis.Mode.SERVER_BASED, listOf(jpeg, video)))
            .uploadMedia(jpeg, video).addFolderMeta(mapOf("case" to "upload-job")).build(), statuses) as RequestResult
        assertEquals("{\"case\":\"upload-job\"}", server.folders[result.uploadResult.folderId])
        val (ok, declined) = result.analysisResults
        assertEquals(Resolution.SUCCESS, ok.resolution)
        assertEquals(0.9f, ok.confidenceScore!!, 0.001f)
        assertNotNull(ok.analysisId)
        assertEquals(Resolution.DECLINED, declined.resolution)
        assertEquals(listOf(Resolution.SUCCESS, Resolution.DECLINED), declined.resultMedia.map { it.resolution })
        assertEquals("not a picture", String(server.uploads[result.uploadResult.sourceMedia[1].mediaId]!!))
        assertEquals(AnalysisRequest.AnalysisStatus.RunningAnalysis, statuses.last())
        // Each upload is reported as it starts and ends: its index, the number of uploads (twice), its progress.
        val uploading = statuses.filterIsInstance<AnalysisRequest.AnalysisStatus.UploadingMedia>()
        assertEquals(listOf(listOf(0, 2, 2, 0), listOf(0, 2, 2, 100), listOf(1, 2, 2, 0), listOf(1, 2, 2, 100)),
            uploading.map { listOf(it.index, it.from, it.uploadCount, it.percentage) })
        // A photo's upload status reads as an image's, a video's as a video's.
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals(listOf(R.string.network_upload_status_processing_image, R.string.network_upload_status_processing).map(context::getString),
            listOf(uploading[0], uploading[2]).map { it.getString(context) })
    }

    // Refusals reach the caller as OzException with the server's code (login via the error forwarder, analysis via the
    // request's listener); an analysis without media is refused when it is added.
    @Test
    fun refusalsComeBackWithTheServersCode() = AnalysisServer(mapOf("user" to "secret")).use { server ->
        val wrongLogin = connect(OzConnection.fromCredentials(server.baseUrl, "user", "guess"))
        assertEquals(401, (wrongLogin as OzException).apiErrorCode)
        connect(OzConnection.fromServiceToken(server.baseUrl, "never-issued"))
        val badToken = outcome(AnalysisRequest.Builder().addAnalysis(Analysis(Analysis.Type.BIOMETRY, Analysis.Mode.SERVER_BASED, listOf(media(byteArrayOf(1))))).build())
        assertEquals(401, (badToken as OzException).apiErrorCode)
        val noMedia = runCatching { AnalysisRequest.Builder().addAnalysis(Analysis(Analysis.Type.QUALITY, Analysis.Mode.SERVER_BASED, emptyList())) }
        assertTrue(noMedia.exceptionOrNull() is NoMediaInAnalysisException)
    }
}

package io.unico.internal

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.analysis.entity.Resolution
import io.unico.liveness.sdk.analysis.entity.ResultMedia
import io.unico.liveness.sdk.analysis.entity.SourceMedia
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.OzException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import io.unico.sdk.capture.GsonProvider
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Calls of the analysis server at [baseUrl]: authorizing credentials (through its Retrofit interface [UnicoApi]),
 * sending media for analysis and sending the event log. A refusal comes back as an [OzException] with the server's error code.
 */
internal class ForensicsApi(
    private val baseUrl: String,
    private val token: AuthToken?,
    private val client: OkHttpClient
) {
    private val jsonType = "application/json".toMediaType()
    private val api: UnicoApi = Retrofit.Builder()
        .baseUrl(baseUrl.trimEnd('/') + "/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson()))
        .build()
        .create(UnicoApi::class.java)

    /** Logs in with the connection's credentials through UnicoApi.authorize. */
    suspend fun authorize(username: String?, password: String?): AuthToken =
        call { api.authorize(AuthRequest(AuthRequest.Credentials(username, password))) }

    fun analyze(analysis: Analysis): AnalysisResult {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("type", analysis.type.name)
            .addFormDataPart("mode", analysis.mode.name)
        analysis.mediaList.forEach { media ->
            val file = media.getMediaFile()
            form.addFormDataPart("media", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
        }
        val body = post("api/analyses", form.build())
        val mediaResults = body.getAsJsonArray("media")?.map { it.asJsonObject }.orEmpty()
        return AnalysisResult(
            resolution = Resolution.valueOf(body.get("resolution").asString),
            type = analysis.type,
            mode = analysis.mode,
            resultMedia = analysis.mediaList.mapIndexed { index, media ->
                val result = mediaResults.getOrNull(index)
                ResultMedia(
                    resolution = result?.get("resolution")?.asString?.let(Resolution::valueOf),
                    type = analysis.type,
                    isOnDevice = false,
                    sourceMedia = SourceMedia(media),
                    confidenceScore = result?.get("confidence_score")?.asFloat
                )
            },
            confidenceScore = body.get("confidence_score")?.asFloat,
            analysis = analysis,
            analysisId = body.get("analysis_id")?.asString,
            params = analysis.params,
            serverRawResponse = body.toString()
        )
    }

    /** Uploads one [media] on its own; returns the id the server gave it. */
    fun upload(media: OzAbstractMedia): String {
        val file = media.getMediaFile()
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("media", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
        return post("api/media", form.build()).get("media_id").asString
    }

    fun sendEvents(events: String) {
        post("api/events", events.toRequestBody(jsonType))
    }

    private fun post(path: String, body: RequestBody): JsonObject {
        val request = Request.Builder().url(baseUrl.trimEnd('/') + "/" + path).post(body)
        token?.accessToken()?.let { request.header("X-Forensic-Access-Token", it) }
        client.newCall(request.build()).execute().use { response ->
            response.headers.getDate("Date")?.let { ClockOffset.observe(it.time) }
            val text = response.body?.string().orEmpty()
            val json = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            if (!response.isSuccessful || json == null) throw refusal(response.code, json)
            return json
        }
    }

    // Runs a call of UnicoApi; an HTTP error is a refusal.
    private suspend fun <T> call(block: suspend () -> T?): T = try {
        checkNotNull(block())
    } catch (e: HttpException) {
        val text = e.response()?.errorBody()?.string().orEmpty()
        throw refusal(e.code(), runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull())
    }

    private fun refusal(code: Int, json: JsonObject?) = OzException(
        json?.get("error_message")?.asString ?: "HTTP $code",
        null,
        json?.get("error_code")?.asInt ?: code
    )
}

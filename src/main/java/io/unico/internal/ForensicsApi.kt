package io.unico.internal

import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.analysis.entity.Resolution
import io.unico.liveness.sdk.analysis.entity.ResultMedia
import io.unico.liveness.sdk.analysis.entity.SourceMedia
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.Media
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
 * Calls of the analysis server at [baseUrl] through its Retrofit interface [UnicoApi]: authorizing credentials,
 * making a folder, uploading media into it and running analyses there; and sending the event log. A refusal comes back as an [OzException] with the server's error code.
 */
internal class ForensicsApi(
    baseUrl: String,
    private val token: AuthToken?,
    client: OkHttpClient
) {
    private val jsonType = "application/json".toMediaType()
    private val root = baseUrl.trimEnd('/') + "/"

    // Every call carries the connection's access token.
    private val authorizedClient = client.newBuilder().addInterceptor { chain ->
        val request = chain.request().newBuilder()
        token?.accessToken()?.let { request.header("X-Forensic-Access-Token", it) }
        chain.proceed(request.build())
    }.build()

    private val api: UnicoApi = Retrofit.Builder()
        .baseUrl(root)
        .client(authorizedClient)
        .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson()))
        .build()
        .create(UnicoApi::class.java)

    /** Logs in with the connection's credentials through UnicoApi.authorize. */
    suspend fun authorize(username: String?, password: String?): AuthToken =
        call { api.authorize(AuthRequest(AuthRequest.Credentials(username, password))) }

    /** Makes a folder for a request's media, holding [meta] (the request's folder meta); returns its id. */
    suspend fun createFolder(meta: Map<String, String>): String =
        call { api.createFolder(MultipartBody.Part.createFormData("meta_data", GsonProvider.gson().toJson(meta))) }.folderId

    /** Uploads [media] into the folder [folderId]; returns it as the server lists it (its id there). */
    suspend fun upload(folderId: String, media: OzAbstractMedia): Media {
        val file = media.getMediaFile()
        val part = MultipartBody.Part.createFormData("media", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
        val meta = MultipartBody.Part.createFormData("meta_data", GsonProvider.gson().toJson(media.metaData))
        return call { api.uploadMedia(folderId, part, meta) }.first()
    }

    /** Runs [analysis] in the folder [folderId] over its media, uploaded there as [mediaIds]. */
    suspend fun analyze(folderId: String, analysis: Analysis, mediaIds: List<String>): AnalysisResult {
        @Suppress("UNCHECKED_CAST")
        val request = AnalysesRequest(listOf(AnalysesRequest.AnalyseRequest(
            analysis.type.name, sourceMedia = mediaIds, params = (analysis.params.orEmpty().filterValues { it != null } as Map<String, Any>)
        )))
        val answer = call { api.createAnalyses(folderId, request) }.first()
        return AnalysisResult(
            resolution = Resolution.valueOf(answer.resolution),
            type = analysis.type,
            mode = analysis.mode,
            resultMedia = analysis.mediaList.mapIndexed { index, media ->
                val result = answer.resultsMedia?.getOrNull(index)
                ResultMedia(
                    resolution = result?.resolution?.let(Resolution::valueOf),
                    type = analysis.type,
                    isOnDevice = false,
                    sourceMedia = SourceMedia(media),
                    confidenceScore = result?.confidenceScore
                )
            },
            confidenceScore = answer.confidenceScore,
            analysis = analysis,
            analysisId = answer.analyseId,
            params = analysis.params,
            serverRawResponse = GsonProvider.gson().toJson(answer)
        )
    }

    fun sendEvents(events: String) {
        post("api/events", events.toRequestBody(jsonType))
    }

    // Any 2xx answer means the server took the body (EventLogger then drops the sent events); its content is not read.
    private fun post(path: String, body: RequestBody) {
        val request = Request.Builder().url(root + path).post(body).build()
        authorizedClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw refusal(response.code, response.body?.string().orEmpty())
        }
    }

    // Runs a call of UnicoApi; an HTTP error is a refusal.
    private suspend fun <T> call(block: suspend () -> T?): T = try {
        checkNotNull(block())
    } catch (e: HttpException) {
        throw refusal(e.code(), e.response()?.errorBody()?.string().orEmpty())
    }

    // The server's answer to a refused call is its ErrorResponse (error_message, error_code).
    private fun refusal(code: Int, text: String): OzException {
        val error = runCatching { GsonProvider.gson().fromJson(text, ErrorResponse::class.java) }.getOrNull()
        return OzException(error?.getErrorMessage() ?: "HTTP $code", null, error?.getErrorCode() ?: code)
    }
}

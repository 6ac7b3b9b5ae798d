/*
 * Posts a license activation to the configured server on the IO dispatcher: submit throws at once
 * when no server URL is set, sends the license and the serialized activation as one JSON body, and
 * turns any non-2xx answer into a LicenseException carrying the server's message when it can be
 * read.
 */
package io.unico.internal

import com.google.gson.JsonObject
import io.unico.liveness.sdk.exceptions.LicenseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends a stored license's activation to the license server at [serverUrl] (the setting
 * OzConfig.licenseServerUrl); a refusal, or no server, raises [LicenseException].
 */
internal class LicenseService(private val serverUrl: String?) {
    private val client = OkHttpClient()

    suspend fun submit(claim: String, request: isHidden) = withContext(Dispatchers.IO) {
        val url = serverUrl ?: throw LicenseException("No license server")
        val body = JsonObject().apply {
            addProperty("license", claim)
            add("activation", InternalUtils.gson().toJsonTree(request))
        }
        // A configured URL ending in a slash still yields a single slash before
        // license/activation.
        val call = Request.Builder().url(url.trimEnd('/') + "/license/activation")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        client.newCall(call).execute().use { response ->
            if (!response.isSuccessful) {
                val answer = response.body?.string().orEmpty()
                // An unparsable body or a missing message falls back to the status text, e.g.
                // License refused (HTTP 403).
                val reason = runCatching { InternalUtils.gson().fromJson(answer, ErrorResponse::class.java).getErrorMessage() }
                throw LicenseException(reason.getOrNull() ?: "License refused (HTTP ${response.code})")
            }
        }
    }
}

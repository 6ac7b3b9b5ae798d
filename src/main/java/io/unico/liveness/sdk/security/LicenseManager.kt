/*
 * Reads the host's license text and posts it, with the session id and package name, to the
 * server's /license/check path. It keeps the answer as the accepted license. load stores the check
 * as a closure so that authorize can rerun it with the same inputs. Each run clears license first,
 * so checkLicense and isAuthRequired see no license while a check runs or after it fails.
 */
package io.unico.liveness.sdk.security

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.unico.internal.ErrorResponse
import io.unico.internal.LicenseSourceComparator
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.model.LicensePayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * Checks the host's license with the license server: only a license the server accepts is kept in
 * [license]; a refusal, an unreadable license, an answer holding no license or no server leaves it empty and raises
 * [LicenseException].
 */
internal class LicenseManager(private val scope: CoroutineScope) {
    private val client = OkHttpClient()

    @Volatile
    var license: LicensePayload? = null
        private set

    /**
     * Set by load; while it is null, authorize fails with LicenseException.
     */
    private var lastCheck: (suspend () -> LicensePayload)? = null

    fun checkLicense() {
        if (license == null) throw LicenseException("No valid license")
    }

    fun isAuthRequired(): Boolean = license == null

    /** Runs the last license check again. */
    fun authorize(): Deferred<Result<Unit>> = scope.async {
        // Failures come back inside the Result rather than being thrown from the Deferred.
        runCatching {
            val check = lastCheck ?: throw LicenseException("No license was given")
            check()
            Unit
        }
    }

    suspend fun load(
        context: Context,
        sources: List<LicenseSource>,
        sessionId: String,
        serverUrl: String?
    ): LicensePayload {
        val check: suspend () -> LicensePayload = { verify(context, sources, sessionId, serverUrl) }
        lastCheck = check
        return check()
    }

    private suspend fun verify(
        context: Context,
        sources: List<LicenseSource>,
        sessionId: String,
        serverUrl: String?
    ): LicensePayload = withContext(Dispatchers.IO) {
        // Cleared before reading, so a failed recheck leaves no earlier license in place.
        license = null
        // Sources are tried in the comparator's order, and the first one that reads wins; read
        // turns a source that throws into null, so it is skipped.
        val text = sources.sortedWith(LicenseSourceComparator()).firstNotNullOfOrNull { read(context, it) }
            ?: throw LicenseException("License not found")
        if (serverUrl == null) throw LicenseException("No license server")
        val body = JsonObject().apply {
            addProperty("license", text)
            addProperty("sessionId", sessionId)
            addProperty("packageName", context.packageName)
        }
        // A base URL with or without a trailing slash gives the same /license/check path.
        val request = Request.Builder().url(serverUrl.trimEnd('/') + "/license/check")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        val payload = try {
            client.newCall(request).execute().use { response ->
                val answer = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // Uses the server's own message when the body parses as ErrorResponse;
                    // otherwise the message names the HTTP status.
                    val reason = runCatching { Gson().fromJson(answer, ErrorResponse::class.java).getErrorMessage() }
                    throw LicenseException(reason.getOrNull() ?: "License refused (HTTP ${response.code})")
                }
                // LicensePayload's two fields are never null: an answer without both (an empty body, `{}`) holds no license.
                val fields = runCatching { JsonParser.parseString(answer).asJsonObject }.getOrNull()
                // For example, {"licensePayloadB64":"x"} fails because masterLicenseSignature is
                // missing, and a null or object value counts as missing.
                if (listOf("licensePayloadB64", "masterLicenseSignature").any { fields?.get(it)?.isJsonPrimitive != true }) {
                    throw LicenseException("No license in the answer")
                }
                Gson().fromJson(fields, LicensePayload::class.java)
            }
        } catch (e: LicenseException) {
            // LicenseExceptions pass through unchanged; any other network or parsing failure is
            // wrapped, so callers only ever see LicenseException.
            throw e
        } catch (e: Exception) {
            throw LicenseException("License check failed", e)
        }
        // Reached only after a parsed answer, so license is set only when a check is accepted.
        license = payload
        payload
    }

    /**
     * Any read error gives null, so the next source is tried.
     */
    private fun read(context: Context, source: LicenseSource): String? = runCatching {
        when (source) {
            is LicenseSource.LicenseFilePath -> File(source.path).readText()
            is LicenseSource.LicenseAssetId -> context.resources.openRawResource(source.assetId).bufferedReader().use { it.readText() }
        }
    }.getOrNull()
}

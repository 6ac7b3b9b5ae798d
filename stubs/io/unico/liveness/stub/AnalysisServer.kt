// A plain stand-in of the liveness analysis server, not the real thing: a small HTTP server on 127.0.0.1 that answers from what it is sent.
package io.unico.liveness.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.UUID
import okhttp3.MultipartReader
import okio.Buffer

/**
 * - POST `api/authorize/auth` with `{"credentials":{"email","password"}}`: a user of [users] with that
 *   password gets a fresh `access_token`; anyone else 401.
 * The others need a token it issued in `X-Forensic-Access-Token` (else 401):
 * - POST `api/folders` (multipart, part `meta_data`): a new folder, its meta kept in [folders], `{"folder_id"}`.
 * - POST `api/folders/{id}/media` (multipart, file `media`): kept in [uploads] under a fresh id, `[{"media_id"}]`.
 * - POST `api/folders/{id}/analyses` (`{"analyses":[{"type","source_media":[ids]}]}`): each source media is judged
 *   by its bytes - a JPEG, PNG, MP4 or zip container is SUCCESS with the share of non-zero bytes as confidence,
 *   anything else DECLINED; an analysis is SUCCESS when all its media are. A media id it did not keep: 400.
 * - POST `api/events` (JSON): taken, `{}`.
 * An unknown folder gets 404.
 */
class AnalysisServer(private val users: Map<String, String>) : Closeable {
    private val tokens = java.util.Collections.synchronizedSet(HashSet<String>())
    val uploads: MutableMap<String, ByteArray> = java.util.Collections.synchronizedMap(HashMap())
    val folders: MutableMap<String, String> = java.util.Collections.synchronizedMap(HashMap())

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    private fun issueToken(): String = UUID.randomUUID().toString().also { tokens.add(it) }

    private fun answer(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return reply(exchange, 405, error(405, "method"))
        val body = exchange.requestBody.readBytes()
        val path = exchange.requestURI.path.trimStart('/')
        if (path == "api/authorize/auth") return authorize(exchange, body)
        if (exchange.requestHeaders.getFirst("X-Forensic-Access-Token") !in tokens) {
            return reply(exchange, 401, error(401, "invalid token"))
        }
        if (path == "api/folders") return createFolder(exchange, body)
        if (path == "api/events") return reply(exchange, 200, JsonObject())
        val folder = path.removePrefix("api/folders/").substringBefore('/')
        when {
            folder !in folders -> reply(exchange, 404, error(404, path))
            path.endsWith("/media") -> upload(exchange, body)
            path.endsWith("/analyses") -> analyze(exchange, body)
            else -> reply(exchange, 404, error(404, path))
        }
    }

    private fun authorize(exchange: HttpExchange, body: ByteArray) {
        val credentials = runCatching {
            JsonParser.parseString(body.toString(Charsets.UTF_8)).asJsonObject.getAsJsonObject("credentials")
        }.getOrNull()
        val email = credentials?.get("email")?.takeIf { !it.isJsonNull }?.asString
        if (email == null || users[email] != credentials.get("password")?.asString) {
            return reply(exchange, 401, error(401, "wrong credentials"))
        }
        reply(exchange, 200, JsonObject().apply { addProperty("access_token", issueToken()) })
    }

    private fun createFolder(exchange: HttpExchange, body: ByteArray) {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        val meta = parts(body, boundary ?: "").firstOrNull { it.first.contains("name=\"meta_data\"") }?.second
        val id = UUID.randomUUID().toString()
        folders[id] = meta?.toString(Charsets.UTF_8) ?: "{}"
        reply(exchange, 200, JsonObject().apply { addProperty("folder_id", id) })
    }

    private fun analyze(exchange: HttpExchange, body: ByteArray) {
        val analyses = runCatching {
            JsonParser.parseString(body.toString(Charsets.UTF_8)).asJsonObject.getAsJsonArray("analyses")
        }.getOrNull() ?: return reply(exchange, 400, error(400, "no analyses"))
        val answers = JsonArray()
        for (analysis in analyses) {
            val ids = analysis.asJsonObject.getAsJsonArray("source_media")?.map { it.asString }.orEmpty()
            val files = ids.map { uploads[it] ?: return reply(exchange, 400, error(400, "unknown media $it")) }
            if (files.isEmpty()) return reply(exchange, 400, error(400, "no media"))
            val media = JsonArray()
            var all = true
            files.forEach { bytes ->
                val known = isMediaContainer(bytes)
                all = all && known
                media.add(JsonObject().apply {
                    addProperty("resolution", if (known) "SUCCESS" else "DECLINED")
                    addProperty("confidence_score", if (known) bytes.count { it != 0.toByte() }.toFloat() / bytes.size else 0f)
                })
            }
            answers.add(JsonObject().apply {
                addProperty("analyse_id", UUID.randomUUID().toString())
                addProperty("resolution", if (all) "SUCCESS" else "DECLINED")
                addProperty("confidence_score", media.minOf { it.asJsonObject.get("confidence_score").asFloat })
                add("results_media", media)
            })
        }
        reply(exchange, 200, answers)
    }

    private fun upload(exchange: HttpExchange, body: ByteArray) {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        val file = parts(body, boundary ?: "").firstOrNull { it.first.contains("filename=") }
            ?: return reply(exchange, 400, error(400, "no media"))
        val id = UUID.randomUUID().toString()
        uploads[id] = file.second
        reply(exchange, 200, JsonArray().apply { add(JsonObject().apply { addProperty("media_id", id) }) })
    }

    private fun isMediaContainer(b: ByteArray): Boolean = b.size > 8 && (
        (b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte()) ||
            (b[0] == 0x89.toByte() && b[1] == 'P'.code.toByte()) ||
            (b[0] == 'P'.code.toByte() && b[1] == 'K'.code.toByte()) ||
            String(b, 4, 4, Charsets.ISO_8859_1) == "ftyp")

    // Splits a multipart body into (headers, content) pairs, through okhttp's MultipartReader; a body that is not multipart has none.
    private fun parts(body: ByteArray, boundary: String): List<Pair<String, ByteArray>> = runCatching {
        MultipartReader(Buffer().write(body), boundary).use { reader ->
            generateSequence { reader.nextPart() }.map { it.headers.toString() to it.body.readByteArray() }.toList()
        }
    }.getOrDefault(emptyList())

    private fun error(code: Int, message: String) = JsonObject().apply {
        addProperty("error_code", code)
        addProperty("error_message", message)
    }

    private fun reply(exchange: HttpExchange, status: Int, json: JsonElement) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}

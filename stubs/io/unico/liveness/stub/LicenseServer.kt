// A plain stand-in of the license server, not the real thing: a small HTTP server on 127.0.0.1 that refuses every license it is sent.
package io.unico.liveness.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress

/**
 * POST `license/check` with `{"license","sessionId","packageName"}` (or `license/activation` with
 * `{"license","activation"}`): always 403, naming the package that asked (null for an activation);
 * a body without a license gets 400. Each body holding a license is kept in [checks].
 */
class LicenseServer : Closeable {
    val checks: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    private fun answer(exchange: HttpExchange) {
        val body = runCatching {
            JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        }.getOrNull()
        if (body?.get("license") == null) return reply(exchange, 400, "no license sent")
        checks.add(body)
        reply(exchange, 403, "license refused for ${body.get("packageName")?.asString}")
    }

    private fun reply(exchange: HttpExchange, status: Int, message: String) {
        val bytes = JsonObject().apply { addProperty("error_message", message) }.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}

// A plain stand-in of the remote configuration and feature-flag server, not the real thing: a small HTTP server on 127.0.0.1 that answers from what it is sent.
package io.unico.sdk.stub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress

/**
 * Holds what a configuration server knows: the flags switched on, and the configuration of each
 * client by its api key. A POST on any path with a JSON body is answered from that body:
 * - `features` (the flag names asked for) -> `flagList`, each asked name with whether it is on;
 * - `apiKey` (in the body, or as a header value) -> that client's configuration, merged in;
 *   an unknown key is refused with 401, a `packgeName`/`packageName` other than the client's with 403.
 * A body asking for neither gets 404; anything not a JSON POST gets 400/405.
 * Every request is kept in [requests] (path, headers, body) so a test can see what the SDK sent.
 */
class RemoteConfigServer(
    private val enabledFlags: Set<String> = emptySet(),
    private val clients: Map<String, Map<String, Any?>> = emptyMap(),
) : Closeable {

    class Request(val path: String, val headers: Map<String, String>, val body: JsonElement?)

    val requests: MutableList<Request> = java.util.Collections.synchronizedList(ArrayList())

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    /** The base URL the SDK's configuration setting is pointed at. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    private fun answer(exchange: HttpExchange) {
        val headers = exchange.requestHeaders.entries.associate { it.key to it.value.joinToString(",") }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = try { JsonParser.parseString(text) } catch (e: Exception) { null }
        requests.add(Request(exchange.requestURI.path, headers, body))
        if (exchange.requestMethod != "POST") return reply(exchange, 405, error("method"))
        if (body == null || !body.isJsonObject) return reply(exchange, 400, error("body"))
        val asked = body.asJsonObject
        val out = JsonObject()
        asked.get("features")?.takeIf { it.isJsonArray }?.let { features ->
            val flags = JsonObject()
            features.asJsonArray.forEach { flags.addProperty(it.asString, it.asString in enabledFlags) }
            out.add("flagList", flags)
        }
        val key = asked.get("apiKey")?.asString ?: headers.values.firstOrNull { it in clients }
        if (key != null) {
            val client = clients[key] ?: return reply(exchange, 401, error("apiKey"))
            val pkg = (asked.get("packgeName") ?: asked.get("packageName"))?.asString
            if (pkg != null && client["packageName"] != null && pkg != client["packageName"]) {
                return reply(exchange, 403, error("packageName"))
            }
            Gson().toJsonTree(client).asJsonObject.entrySet().forEach { (k, v) -> out.add(k, v) }
        }
        if (out.size() == 0) return reply(exchange, 404, error("nothing asked"))
        reply(exchange, 200, out)
    }

    private fun error(what: String) = JsonObject().apply { addProperty("error", what) }

    private fun reply(exchange: HttpExchange, status: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}

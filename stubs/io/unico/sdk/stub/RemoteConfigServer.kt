// A plain stand-in of the remote configuration and feature-flag server, not the real thing: a small HTTP server on 127.0.0.1 that answers from what it is sent.
package io.unico.sdk.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress

/**
 * Holds what a configuration server knows: the flags switched on, and the configuration of each
 * client by its api key. The SDK POSTs its ConfigRequest as JSON and is answered from that body:
 * - `features` (the flag names asked for) -> `flagList`, each asked name with whether it is on;
 * - `apiKey` -> that client's configuration, merged in; an unknown key is refused with 401,
 *   a `packgeName` other than the client's `packageName` with 403.
 * A body that is not a JSON object gets 400.
 */
class RemoteConfigServer(
    private val enabledFlags: Set<String> = emptySet(),
    private val clients: Map<String, Map<String, Any?>> = emptyMap(),
) : Closeable {

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    /** The base URL the SDK's configuration setting is pointed at. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    private fun answer(exchange: HttpExchange) {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val asked = try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { null }
            ?: return reply(exchange, 400, error("body"))
        val out = JsonObject()
        asked.getAsJsonArray("features")?.let { features ->
            val flags = JsonObject()
            features.forEach { flags.addProperty(it.asString, it.asString in enabledFlags) }
            out.add("flagList", flags)
        }
        asked.get("apiKey")?.asString?.let { key ->
            val client = clients[key] ?: return reply(exchange, 401, error("apiKey"))
            val pkg = asked.get("packgeName")?.asString
            if (pkg != null && client["packageName"] != null && pkg != client["packageName"]) {
                return reply(exchange, 403, error("packageName"))
            }
            Gson().toJsonTree(client).asJsonObject.entrySet().forEach { (k, v) -> out.add(k, v) }
        }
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

package io.unico.sdk.capture

import com.google.gson.Gson
import io.unico.sdk.stub.RemoteConfigServer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URL

/** The session the server answers for a client's key, read as the SDK reads it: its token and its keys. */
class SessionResponseTest {

    @Test
    fun theServersSessionIsReadWithItsKeys() {
        val productionKey = mapOf("key" to "k-1", "expiresAt" to "2026-12-31", "expiresAtTimestamp" to 1798675200000L, "keyBody" to "body-1")
        val session = mapOf(
            "session_token" to "token-1",
            "engine_type" to "engine",
            "keys" to mapOf("deviceKey" to "device-1", "publicKey" to "public-1", "productionKey" to productionKey),
        )
        val answer = RemoteConfigServer(clients = mapOf("api-key" to session)).use { server ->
            val connection = UrlConnections.open(URL(server.baseUrl + "session"))!!
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(Gson().toJson(mapOf("apiKey" to "api-key")).toByteArray()) }
            connection.inputStream.bufferedReader().readText()
        }
        val response = Gson().fromJson(answer, SessionResponse::class.java)
        assertEquals("token-1", response.sessionToken)
        assertEquals("device-1", response.keys.getDeviceKey())
        assertEquals("public-1", response.keys.getPublicKey())
        assertEquals("body-1", response.keys.getProductionKey().keyBody)
        assertEquals(1798675200000L, response.keys.getProductionKey().expiresAtTimestamp)
    }
}

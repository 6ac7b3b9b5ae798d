package io.unico.sdk.capture

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

/** The session answer, read as the request executor reads answers (Gson over the response type). */
class SessionResponseTest {
    private val answer = """{"session_token":"tok","engine_type":"face",
        "keys":{"deviceKey":"dev","publicKey":"pub","productionKey":
        {"key":"k1","expiresAt":"2030-01-01","expiresAtTimestamp":1893456000,"keyBody":"body"}}}"""

    @Test
    fun bothFormsOfTheAnswerReadTheKeySetUnderKeys() {
        val response = Gson().fromJson(answer, SessionResponse::class.java)
        assertEquals("tok", response.sessionToken)
        assertEquals("dev", response.keys.getDeviceKey())
        assertEquals("pub", response.keys.getPublicKey())
        assertEquals(SessionKey("k1", "2030-01-01", 1893456000L, "body"), response.keys.getProductionKey())

        // The token config is the same answer's other form: its keys are the same key set.
        val config = Gson().fromJson(answer, SessionTokenConfig::class.java)
        assertEquals("tok", config.sessionTokenValue)
        assertEquals("k1", config.keysValue.getProductionKey().key)
        assertEquals("dev", config.keysValue.getDeviceKey())
    }
}

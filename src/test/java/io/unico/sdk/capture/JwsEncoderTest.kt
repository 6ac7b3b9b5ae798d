package io.unico.sdk.capture

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.crypto.MACVerifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The client JWT's signing (ClaimsTokenSigner's encodeClaims, whose object stops at its hidden strings): HS256 over the claims, or null when the secret can't sign. */
class JwsEncoderTest {
    private object Signer : JwsEncoder() {
        fun sign(pass: String, data: Map<String, Any?>) = encode(pass, data)
    }

    @Test
    fun signsTheClaimsWithHs256AndGivesNullForASecretTooShort() {
        val secret = "0123456789abcdef0123456789abcdef"
        val token = JWSObject.parse(Signer.sign(secret, mapOf("sub" to "host", "exp" to 600L)))
        assertEquals(JWSAlgorithm.HS256, token.header.algorithm)
        assertTrue(token.verify(MACVerifier(secret)))
        assertEquals("host", token.payload.toJSONObject()["sub"])
        // HS256 asks for a secret of 256 bits at least
        assertNull(Signer.sign("short", mapOf("sub" to "host")))
    }
}

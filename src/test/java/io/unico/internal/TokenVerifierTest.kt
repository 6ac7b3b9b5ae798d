package io.unico.internal

import android.util.Base64
import com.auth0.android.jwt.JWT
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenVerifierTest {
    // A claim absent from the token reads as missing, one whose value is JSON null as null, a set one as neither.
    @Test
    fun claimsTellMissingAndNullValues() {
        val token = listOf("""{"alg":"RS256"}""", """{"sub":"user","nick":null}""")
            .joinToString(".", postfix = ".c2ln") { Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }
        val parsed = TokenVerifier.ParsedToken(JWT(token), token, token.split("."))
        assertEquals(listOf(listOf(false, false), listOf(false, true), listOf(true, false)),
            listOf("sub", "nick", "age").map { parsed.getClaim(it).let { claim -> listOf(claim.isMissing, claim.isNull) } })
    }
}

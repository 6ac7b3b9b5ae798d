/*
 * Checks TLS sessions against public-key pins as well as the platform's hostname check. At
 * construction, only pins whose expiry is after currentDate are kept, as decoded byte strings in
 * hashSet. verify defers to the default verifier when that set is empty. Otherwise it cleans the
 * peer chain, looks for an X509 certificate whose publicKeySha256 is in the set, logs the match
 * and then defers to the default verifier. If no certificate matches, it throws an exception whose
 * message comes from the companion's decrypt. decrypt drives each pair of characters through
 * rounds whose steps are methods found by reflection and cached by integer key.
 */
package io.unico.internal

import io.unico.liveness.sdk.network.SslPin

import java.lang.reflect.Method
import java.security.cert.X509Certificate
import java.util.Date

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

import okhttp3.internal.tls.CertificateChainCleaner

import okio.ByteString.Companion.decodeBase64
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Hostname verifier that accepts a session only if one of its certificates matches
 * a pin that has not expired at [currentDate] and the platform's default hostname verification
 * accepts the host. Without any valid pins that hostname verification alone decides.
 */
internal class SslPinningHostnameVerifier(
    expectedPins: List<SslPin>,
    private val certificateChainCleaner: CertificateChainCleaner,
    private val currentDate: Date = Date(),
    private val enabled: EventLogger = EventLogger
) : HostnameVerifier {

    /**
     * The test is strictly after, so a pin expiring exactly at currentDate is dropped.
     * decodeBase64 yields null for a hash that is not valid base64, and that null still counts
     * toward the set being non-empty.
     */
    private val hashSet = expectedPins
        .filter { it.expiredAt.after(currentDate) }
        .map { it.hash }
        .map { it.decodeBase64() }
        .toSet()

    /**
     * The set is built once from the construction-time date, so a pin that expires later stays in
     * it for the verifier's lifetime.
     */
    public fun getPinHashes() = hashSet

    private companion object {

        // Key characters of the string cipher
        const val FIRST_ROUND_KEY = '\u2b5d'
        const val FIRST_SHIFT_KEY = '\u5057'
        const val SECOND_SHIFT_KEY = '\u6bd5'
        const val SECOND_ROUND_KEY = '\ue7bc'

        // Cache keys of the reflectively loaded cipher methods
        const val ROUND_METHOD_KEY = 593259010
        const val ADVANCE_METHOD_KEY = -1848364505

        // Offsets used to rebuild the names of the reflected methods
        val NAME_OFFSETS = byteArrayOf()

        /** Decodes an obfuscated string, running each pair of characters through 16 cipher rounds. */
        fun decrypt(cipherText: String, length: Int): String {
            // Reads two characters per step, so the input is expected to have even length.
            val source = cipherText.toCharArray()
            val cursor = CipherState()
            val result = CharArray(source.size)
            cursor.position = 0
            val pair = CharArray(2)
            while (cursor.position < source.size) {
                val index = cursor.position
                pair[0] = source[index]
                pair[1] = source[index + 1]
                // sum begins at 58224 and falls by 40503 each round, for example 58224, 17721,
                // -22782.
                var sum = 58224
                for (round in 0 until 16) {
                    // Each round first updates the second character from the first, then the first
                    // from the new second. Both steps depend on the other's latest value, so their
                    // order matters.
                    pair[1] = cipherRound(pair[1], pair[0], sum, FIRST_SHIFT_KEY, FIRST_ROUND_KEY)
                    pair[0] = cipherRound(pair[0], pair[1], sum, SECOND_SHIFT_KEY, SECOND_ROUND_KEY)
                    sum -= 40503
                }
                result[cursor.position] = pair[0]
                result[cursor.position + 1] = pair[1]
                advance(cursor)
            }
            // Only the first length characters are returned, which drops any trailing filler from
            // the last pair.
            return String(result, 0, length)
        }

        private fun cipherRound(target: Char, other: Char, sum: Int, shiftKey: Char, roundKey: Char): Char {
            val value = other.code
            // The shift key is xored with the long constant and cut to a Char, so only the low 16
            // bits take part.
            val mixed = (value + sum) xor ((value shl 4) + (shiftKey.code.toLong() xor 0x2b736ea5061f95fcL).toInt().toChar().code)
            try {
                val cache = ReflectionCache.values
                // The reflected method is looked up once and then reused from the cache under
                // ROUND_METHOD_KEY.
                var method = cache.get(ROUND_METHOD_KEY)
                if (method == null) {
                    val type = ReflectionCache.loadClass(985, 9726.toChar(), 40) as Class<*>
                    val intType = Int::class.javaPrimitiveType
                    // decodeName(0, 1, 0) traces to value 1*52+70 = 122 and length 1, giving a
                    // one-character name with code 122.
                    method = type.getMethod(decodeName(0, 1, 0), intType, intType, intType, intType)
                    cache.put(ROUND_METHOD_KEY, method)
                }
                return (method as Method).invoke(null, target.code, mixed, value ushr 5, roundKey.code) as Char
            } catch (e: Throwable) {
                // Unwraps the reflective wrapper so callers see the underlying exception, or
                // rethrows it unchanged when there is no cause.
                throw e.cause ?: e
            }
        }

        // Moves the cursor on to the next pair of characters
        private fun advance(cursor: CipherState) {
            try {
                val cache = ReflectionCache.values
                var method = cache.get(ADVANCE_METHOD_KEY)
                if (method == null) {
                    val type = ReflectionCache.loadClass(2307, 0.toChar(), 32) as Class<*>
                    // decodeName(0, 0, 0) gives a single character with code 70; the cursor is
                    // passed as both arguments.
                    method = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    cache.put(ADVANCE_METHOD_KEY, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun decodeName(first: Int, second: Int, third: Int): String {
            var value = second * 52 + 70
            var offset = 4 - third * 3
            // With first = 0 the length is 1, so the loop returns on its first pass and never
            // reads NAME_OFFSETS.
            val length = 1 - first * 2
            val bytes = ByteArray(length)
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                if (index == length - 1) {
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // For longer names each next code adds the offset at index 4 - third*3 onward.
                value += NAME_OFFSETS[offset]
                offset++
                index++
            }
        }
    }

    override fun verify(
        name: String?,
        session: SSLSession?
    ): Boolean {
        if (hashSet.isEmpty()) {
            // A null name or session yields false here rather than an exception.
            return name != null && session != null &&
                HttpsURLConnection.getDefaultHostnameVerifier().verify(name, session)
        }

        // Once pins exist, a missing or empty chain throws instead of returning false.
        val peerCertificates = session?.peerCertificates
        if (peerCertificates == null || peerCertificates.isEmpty()) {
            throw SSLPeerUnverifiedException(decrypt("", 38).intern())
        }

        val chain = certificateChainCleaner.clean(peerCertificates.toMutableList(), name.orEmpty())
        // Only X509 entries are checked and the first match decides. The index counts X509 entries
        // while chain.size counts all of them, so the second certificate of three logs "23" with
        // no separator.
        chain.filterIsInstance<X509Certificate>()
            .forEachIndexed { index, cert ->
                if (hashSet.contains(cert.publicKeySha256())) {
                    EventLogger.track(
                        LogEvent.Type.SSL_PIN_MATCHED,
                        LogEvent.Info(
                            certificateName = cert.subjectDN.matchedNameGroup(),
                            certificatePosition = "${index + 1}${chain.size}"
                        )
                    )
                    // A pin match alone is not enough, since the default hostname check must still
                    // pass. This return exits verify from inside the inline lambda.
                    return name != null && HttpsURLConnection.getDefaultHostnameVerifier().verify(name, session)
                }
            }

        // Reached only when no certificate in the cleaned chain matched a pin.
        throw SSLPeerUnverifiedException(decrypt("", 38).intern())
    }
}

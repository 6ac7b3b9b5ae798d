/*
 * OkHttp interceptor that keeps the connection's access token current and puts it on every
 * outgoing request. For a request whose URL does not end with a suffix made at run time, it checks
 * the stored AuthToken's expiry. When the token is within 5000 seconds of expiry, it blocks on
 * UnicoApi.refreshToken on the IO dispatcher and replaces authToken with the answer. The header
 * name and the suffix both come from decodeString, which maps an input through a character table
 * and a shift taken from reflective methods cached in ReflectionCache.
 */
package io.unico.internal

import android.graphics.Color
import android.text.AndroidCharacter
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * authToken is a var: after a refresh, later intercepts on this instance use the replaced token.
 */
class TokenRefreshInterceptor(private val api: UnicoApi, private var authToken: AuthToken) :
    Interceptor {

    companion object {
        private var keyBytes: ByteArray? = ByteArray(0)

        // Builds a reflective method name from keyBytes.
        @JvmStatic
        private fun decodeKey(
            seed: Short,
            start: Byte,
            count: Byte
        ): String {
            // The first byte is seed*4+67 and each later byte is the previous one minus the next
            // keyBytes entry. resultLength is count*3+1, so count 0 gives one byte and keyBytes is
            // never read.
            var value = seed * 4 + 67
            val resultLength = count * 3 + 1
            var sourceIndex = 4 - start * 4
            val source = keyBytes
            val result = ByteArray(resultLength)
            var i = 0
            if (source == null) {
                value = -value + sourceIndex
                sourceIndex++
            }
            while (true) {
                result[i] = value.toByte()
                if (++i == resultLength) break
                value = -source!![sourceIndex] + value
                sourceIndex++
            }
            // ISO-8859-1 turns each byte into the char with the same unsigned code, one char per
            // byte.
            return String(result, Charsets.ISO_8859_1)
        }

        // Reflection failures surface with their underlying cause.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps the target's exception in InvocationTargetException;
                // rethrowing the cause surfaces the original, and a throwable without a cause is
                // rethrown as it is.
                throw e.cause ?: e
            }

        /**
         * find runs only when ReflectionCache.values has no entry for key; the Method it returns
         * is stored there for every later caller using the same key.
         */
        private fun cachedMethod(key: Int, find: () -> Method): Method {
            val cache = ReflectionCache.values
            var method = cache[key]
            if (method == null) {
                method = find()
                cache[key] = method
            }
            return method as Method
        }

        // Moves the counter on to the next character.
        private fun advance(counter: CipherState, owner: () -> Class<*>) {
            unwrapping {
                // Both advance call sites share this key, so the owner of whichever call runs
                // first supplies the method for all later calls.
                val method = cachedMethod(728939344) {
                    owner().getMethod("", Any::class.java, Any::class.java)
                }
                method.invoke(null, counter, counter)
            }
        }

        // Decodes an obfuscated string by reading the source backwards through the character table.
        private fun decodeString(a: String?, charArray: IntArray?, numFirst: Int, enc: String?): String {
            val b = enc?.toByteArray(charset(""))
            val charA = a?.toCharArray()
            val counter = CipherState()

            // A non-null charTable is mapped char by char through a cached static Int-to-Char
            // method into a new array; the companion field itself is left unchanged.
            var table = charTable
            if (table != null) {
                val original: CharArray = table
                val decoded = CharArray(original.size)
                for (i in original.indices) {
                    val code = original[i].code
                    decoded[i] = unwrapping {
                        val method = cachedMethod(1036329534) {
                            val owner = ReflectionCache.loadClass(
                                469 - (ViewConfiguration.getTapTimeout() shr 16),
                                (Color.alpha(0) + 19882).toChar(),
                                31 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            owner.getMethod(decodeKey(0, 0, 0), Int::class.javaPrimitiveType)
                        }
                        method.invoke(null, code) as Char
                    }
                }
                table = decoded
            }

            val hint = hintCode
            // shift comes from a cached static Int-to-Int method applied to hintCode, and it is
            // subtracted from every output char.
            val shift = unwrapping {
                val method = cachedMethod(478997819) {
                    val first = ViewConfiguration.getGlobalActionKeyTimeout().sign + 32
                    val second = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                    val owner = ReflectionCache.loadClass(
                        first,
                        second,
                        55 - ViewConfiguration.getGlobalActionKeyTimeout().sign
                    ) as Class<*>
                    owner.getMethod("", Int::class.javaPrimitiveType)
                }
                method.invoke(null, hint) as Int
            }

            // flagA selects the bytes of enc as input; otherwise a clear flagB selects charArray,
            // and a set flagB selects the chars of a. Each branch reads its input from the end:
            // for three elements, output 0 takes input[2] and output 2 takes input[0].
            if (flagA) {
                val input = b!!
                // The loop bound and position live in counter; this loop never increments index
                // itself and relies on advance to move counter.index forward.
                counter.count = input.size
                val r = CharArray(input.size)
                counter.index = 0
                while (true) {
                    val index = counter.index
                    val size = counter.count
                    if (index >= size) {
                        return String(r)
                    }
                    r[index] = (table!![input[size - 1 - index] + numFirst].code - shift).toChar()
                    advance(counter) {
                        ReflectionCache.loadClass(
                            AndroidCharacter.getMirror('0').code + 152,
                            (ViewConfiguration.getGlobalActionKeyTimeout().sign - 1).toChar(),
                            View.MeasureSpec.getSize(0) + 44
                        ) as Class<*>
                    }
                }
            }

            // This branch steps index locally and only mirrors it into counter, with no reflective
            // advance.
            if (!flagB) {
                val input = charArray!!
                counter.count = input.size
                val r = CharArray(input.size)
                var index = 0
                while (true) {
                    counter.index = index
                    index = counter.index
                    val size = counter.count
                    if (index >= size) break
                    r[index] = (table!![input[size - 1 - index] - numFirst].code - shift).toChar()
                    index++
                }
                return String(r)
            }

            val input = charA!!
            counter.count = input.size
            val r = CharArray(input.size)
            counter.index = 0
            while (true) {
                val index = counter.index
                val size = counter.count
                if (index >= size) {
                    return String(r)
                }
                r[index] = (table!![input[size - 1 - index].code - numFirst].code - shift).toChar()
                advance(counter) {
                    ReflectionCache.loadClass(
                        200 - Color.green(0),
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        44 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>
                }
            }
        }

        private var charTable: CharArray? = CharArray(0)

        private var flagA = true
        private var flagB = true
        private var hintCode: Int = -1725735344
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url:HttpUrl = request.url
        // Only requests that need auth and carry a token near expiry trigger a refresh.
        if(needsAuth(url)&&isExpired(authToken)){
            // runBlocking holds the OkHttp thread until refreshToken returns. A null token field
            // or a null answer throws out of intercept, and then the request is not sent.
            val token = runBlocking(Dispatchers.IO){
                val accessToken=authToken.accessToken()!!
                val refreshToken=authToken.refreshToken()!!
                val refreshRequest = RefreshRequest(refreshToken)
                val verifyResult=api.refreshToken(accessToken,refreshRequest)!!
                verifyResult
            }
            // A missing expireDate stays null, and isExpired treats such a token as not expired,
            // so it is not refreshed again.
            authToken = AuthToken(
                token.accessToken(),
                token.refreshToken(),
                token.expireDate()?.let { it.toLong() })
        }
        val builder = chain.request().newBuilder()
        val t= decodeString(null,null,127,"")
        val resp = chain.proceed(
            builder.header(
                t.intern(), authToken.accessToken()!!).build())
        return resp
    }

    private  fun needsAuth(url: HttpUrl): Boolean{
        val q=decodeString(null,null,127,"")
        // The match is made against the whole URL text, query included.
        return !url.toString().endsWith(q.intern())
    }

    // True when a token is present and its expiry (in seconds) is at most 5000 seconds away.
    private fun isExpired(authToken: AuthToken?):Boolean{
        // No token, or a token without a refresh token, means no refresh is tried.
        val token:String = authToken?.refreshToken() ?: return false
        // Expiry is in seconds. With expireDate 1,000,000 and now at 996,000, the gap is 4000,
        // which is at most 5000, so the token counts as expired; at 994,000 the gap of 6000 does
        // not.
        return if(authToken.expireDate()!=null) authToken.expireDate()!!.toLong() - System.currentTimeMillis() / 1000 <= 5000 else false
    }

}

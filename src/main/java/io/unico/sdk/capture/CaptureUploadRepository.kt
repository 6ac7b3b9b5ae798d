/*
 * Sends a capture payload as an authenticated POST request through the injected request builder
 * and returns the typed ApiResult. upload first resolves a token for the given key. It then sets
 * the method, base URL, path, a single token header and a body chosen by buildBody, and finally
 * calls execute. The header name and endpoint path are companion constants produced by decode when
 * the companion is initialised. decode depends on helper methods found by reflection and cached in
 * ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureUploadRepository(
    private val tokenProvider: TokenProvider,
    private val requestBuilder: RequestBuilder,
    private val baseUrlProvider: BaseUrlProvider,
    private val metadataProvider: MetadataProvider
): UploadRepository {

    // The extended body is only sent when the feature is enabled and there are extras to attach.
    private fun buildBody(
        payload: CapturePayload,
        extras: List<String>
    ): RequestBody =
        if (FeatureFlags.instance.isEnabled()) {
            // With the flag on but no extras, the simple body is still used, so both else branches
            // give the same plain content body.
            if (extras.isNotEmpty()) {
                ExtendedRequestBody(
                    payload.content(),
                    ExtendedRequestBody.Extras(
                        payload.attributes(),
                        metadataProvider.metadata(),
                        extras
                    )
                )
            } else SimpleRequestBody(payload.content())
        } else SimpleRequestBody(payload.content())

    override suspend fun upload(
        key: String,
        payload: CapturePayload,
        extras: List<String>
    ): ApiResult<UploadResponse> {
        // The token is resolved before the request is built, so each upload makes one token call
        // first and uses whatever value extractValue returns.
        val token = ApiResults.extractValue(tokenProvider.fetchToken(key))
        return requestBuilder
            .method(HttpMethod.POST)
            .baseUrl(baseUrlProvider.baseUrl())
            .path(ENDPOINT_PATH)
            .headers(mutableMapOf(TOKEN_KEY to token))
            .body(
                buildBody(
                    payload,
                    extras
                )
            )
            .execute(UploadResponse::class.java)
    }

    private companion object {
        private val lookupBytes: ByteArray? = byteArrayOf()
        private const val CHAR_KEY = -678669933

        /**
         * The shift, length and base arguments mix in platform calls, so the decoded value depends
         * on what those calls return at runtime.
         */
        private val TOKEN_KEY: String = decode(
            3 - sign(AudioTrack.getMinVolume()),
            java.lang.Long.signum(Process.getElapsedCpuTime()) + 4,
            false,
            "",
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 173
        )

        private val ENDPOINT_PATH: String = decode(
            3 - KeyEvent.getDeadChar(0, 0),
            java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 8,
            true,
            "",
            Color.green(0) + 177
        )

        private fun sign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Restores an encoded string literal: shifts each char, maps it through a looked-up
        // transform, then optionally rotates and reverses the result.
        private fun decode(shift: Int, length: Int, reverse: Boolean, encoded: String, base: Int): String {
            val source = encoded.toCharArray()
            val state = CipherState()
            var output = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                state.current = source[position]
                // Each char is first offset by base, then passed with CHAR_KEY through the
                // reflected transform, whose result replaces it.
                output[position] = (base + state.current.code).toChar()
                output[position] = unwrapped {
                    // The transform Method is looked up only when its key is missing from the
                    // cache and is reused after that.
                    val transform = cachedMethod(-1726857978) {
                        val owner = ReflectionCache.loadClass(
                            (Process.myTid() shr 22) + 1502,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 61,
                            (12645 - TextUtils.getTrimmedLength("")).toChar()
                        ) as Class<*>
                        owner.getMethod(methodName(-1, 1, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    }
                    transform.invoke(null, output[position].code, CHAR_KEY) as Char
                }
                // The loop has no increment of its own, so the reflected step called by advance
                // must move state.index forward for the loop to end.
                advance(state) {
                    ReflectionCache.loadClass(
                        2895 - java.lang.Long.signum(Process.getElapsedCpuTime()),
                        View.resolveSizeAndState(0, 0, 0) + 39,
                        (Color.rgb(0, 0, 0) + 16784168).toChar()
                    )
                }
            }
            // This rotates left by shift: with length 5 and shift 2, abcde becomes cdeab, because
            // the first shift chars move to the end.
            if (shift > 0) {
                state.offset = shift
                val copy = CharArray(length)
                System.arraycopy(output, 0, copy, 0, length)
                System.arraycopy(copy, 0, output, length - state.offset, state.offset)
                System.arraycopy(copy, state.offset, output, 0, length - state.offset)
            }
            // The reversal writes into a new array and again relies on advance to step
            // state.index.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = output[length - state.index - 1]
                    advance(state) {
                        ReflectionCache.loadClass(
                            MotionEvent.axisFromString("") + 2895,
                            TextUtils.indexOf("", "") + 39,
                            (6952 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                        )
                    }
                }
                output = reversed
            }
            return String(output)
        }

        // Moves the cipher state on to the next position.
        private fun advance(state: CipherState, loadOwner: () -> Any) {
            unwrapped {
                val step = cachedMethod(2137376619) {
                    (loadOwner() as Class<*>).getMethod(methodName(-1, 0, 0), Any::class.java, Any::class.java)
                }
                step.invoke(null, state, state)
            }
        }

        /**
         * The lookup runs only when the slot is empty, and its result is stored so later calls
         * with the same key skip reflection.
         */
        private fun cachedMethod(key: Int, lookup: () -> Method): Method {
            val values = ReflectionCache.values
            var method = values[key]
            if (method == null) {
                method = lookup()
                values[key] = method
            }
            return method as Method
        }

        // Reflective failures surface as their underlying cause.
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // A throwable with no cause is rethrown unchanged, and this applies to any
                // exception from the block, not only reflective ones.
                throw e.cause ?: e
            }

        // Builds a reflective member name from the lookup table.
        private fun methodName(seed: Int, step: Int, lengthSeed: Int): String {
            // Both callers pass lengthSeed 0, so length is 1 and the name is the single char
            // step*2+112, returned before the table is read.
            val length = 1 - lengthSeed * 4
            var value = step * 2 + 112
            val table = lookupBytes
            var position = seed + 4
            val bytes = ByteArray(length)
            var index = -1
            val last = length - 1
            // A null table raises the start value by last, and the table is read only for names
            // longer than one char.
            if (table == null) {
                value += last
                index = -1
            }
            while (true) {
                position++
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte is masked to 0–255 so that values above 127 keep their unsigned
                    // char code.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                value += table!![position]
            }
        }
    }
}

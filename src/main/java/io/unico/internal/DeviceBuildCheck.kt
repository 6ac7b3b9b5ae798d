package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

internal class DeviceBuildCheck : DeviceCheck {

    override fun isRestrictedDevice(): Boolean {
        val brand = android.os.Build.BRAND
        val device = android.os.Build.DEVICE
        val fingerprint = android.os.Build.FINGERPRINT
        val hardware = android.os.Build.HARDWARE
        val model = android.os.Build.MODEL
        val manufacturer = android.os.Build.MANUFACTURER
        val product = android.os.Build.PRODUCT
        val board = android.os.Build.BOARD

        var restricted = true
        val out = arrayOfNulls<Any>(1)

        // Check device and brand
        decodeChars("", intArrayOf(), true, out)
        if (brand.startsWith((out[0] as String).intern())) {
            decodeChars("", intArrayOf(), true, out)
            if (device.startsWith((out[0] as String).intern())) {
                return restricted
            }
        }

        decodeChars("", intArrayOf(), true, out)
        if (!fingerprint.startsWith((out[0] as String).intern())) {
            decodeChars("", intArrayOf(), false, out)
            if (!fingerprint.endsWith((out[0] as String).intern())) {
                decodeShifted(
                    (AudioTrack.getMinVolume().compareTo(0.0f) - 101).toShort(),
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1880879261,
                    KeyEvent.getModifierMetaStateMask().toByte() - 112,
                    (TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 55).toByte(),
                    1661687087 - TextUtils.indexOf("", '0', 0, 0),
                    out
                )
                if (!board.contains((out[0] as String).intern(), true)) {
                    decodeShifted(
                        (-101 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toShort(),
                        -1880879260 - Color.blue(0),
                        View.MeasureSpec.makeMeasureSpec(0, 0) - 113,
                        ((ViewConfiguration.getTouchSlop() shr 8) + 55).toByte(),
                        1661687088 - KeyEvent.keyCodeFromString(""),
                        out
                    )
                    if (!brand.contains((out[0] as String).intern(), true)) {
                        var hardwareMatch = false
                        for (marker in hardwareMarkers) {
                            if (hardware.contains(marker, true)) {
                                recordIndexA = (recordIndexB + 77) % 128
                                hardwareMatch = true
                                break
                            }
                        }
                        if (!hardwareMatch) {
                            var modelMatch = false
                            for (marker in modelMarkers) {
                                recordIndexA = (recordIndexB + 23) % 128
                                if (model.contains(marker, true)) {
                                    recordIndexB = (recordIndexA + 99) % 128
                                    modelMatch = true
                                    break
                                }
                            }
                            if (!modelMatch) {
                                var manufacturerMatch = false
                                for (marker in manufacturerMarkers) {
                                    if (manufacturer.contains(marker, true)) {
                                        manufacturerMatch = true
                                        break
                                    }
                                }
                                if (!manufacturerMatch) {
                                    val step = recordIndexB + 39
                                    var next = step % 128
                                    recordIndexA = next
                                    if (step % 2 == 0) {
                                        throw NullPointerException()
                                    }
                                    next += 77
                                    recordIndexB = next % 128
                                    if (next % 2 != 0) {
                                        productMarkers.isEmpty()
                                        val zero = 92 / 0
                                    }
                                    var productMatch = false
                                    for (marker in productMarkers) {
                                        if (product.contains(marker, true)) {
                                            val matchStep = recordIndexA + 21
                                            recordIndexB = matchStep % 128
                                            if (matchStep % 2 == 0) {
                                                productMatch = true
                                            }
                                            break
                                        }
                                    }
                                    if (!productMatch) {
                                        restricted = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return restricted
    }

    companion object {
        private const val XOR_KEY = -5994002279852993570L

        private var encodedData: ByteArray? = null
        private var cipherSeed: Int = 0
        private var seedThree: Int = 0
        private var keyOffset: Int = 0
        private var byteTable: ByteArray? = null
        private var charTable: CharArray? = null
        private var shortTable: ShortArray? = null
        private var keyMask: Int = 0
        private var sequenceA: Int = 0
        private var sequenceB: Int = 0
        private var recordIndexB: Int = 0
        private var recordIndexA: Int = 0

        private val hardwareMarkers: List<String>
        private val modelMarkers: List<String>
        private val productMarkers: List<String>
        private val manufacturerMarkers: List<String>

        init {
            init0()
            sequenceA = 0
            sequenceB = 1
            recordIndexB = 0
            recordIndexA = 1
            resetTables()

            val out = arrayOfNulls<Any>(1)

            val hardware = Array(4) { "" }
            decodeShifted(
                (68 - android.os.Process.getGidForName("")).toShort(),
                View.getDefaultSize(0, 0) - 1880879267,
                Color.red(0) - 108,
                (TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) - 111).toByte(),
                Color.rgb(0, 0, 0) + 1678464306,
                out
            )
            hardware[0] = (out[0] as String).intern()
            decodeChars("", intArrayOf(), false, out)
            hardware[1] = (out[0] as String).intern()
            decodeShifted(
                (ExpandableListView.getPackedPositionGroup(0L) - 19).toShort(),
                (ViewConfiguration.getTapTimeout() shr 16) - 1880879252,
                (ViewConfiguration.getDoubleTapTimeout() shr 16) - 110,
                (TextUtils.lastIndexOf("", '0', 0, 0) - 5).toByte(),
                1661687098 - SystemClock.uptimeMillis().compareTo(0L),
                out
            )
            hardware[2] = (out[0] as String).intern()
            decodeShifted(
                (-101 - TypedValue.complexToFloat(0).compareTo(0.0f)).toShort(),
                -1880879260 - Drawable.resolveOpacity(0, 0),
                -114 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                (AndroidCharacter.getMirror('0').code + 7).toByte(),
                1661687088 - View.MeasureSpec.getSize(0),
                out
            )
            hardware[3] = (out[0] as String).intern()
            hardwareMarkers = listOf(*hardware)

            val models = Array(5) { "" }
            decodeShifted(
                (-109 - ExpandableListView.getPackedPositionType(0L)).toShort(),
                -1880879267 - View.MeasureSpec.makeMeasureSpec(0, 0),
                PointF.length(0.0f, 0.0f).compareTo(0.0f) - 106,
                (14 - TextUtils.indexOf("", '0', 0)).toByte(),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1661687102,
                out
            )
            models[0] = (out[0] as String).intern()
            decodeChars("", intArrayOf(), true, out)
            models[1] = (out[0] as String).intern()
            decodeChars("", intArrayOf(), false, out)
            models[2] = (out[0] as String).intern()
            decodeChars("", intArrayOf(), false, out)
            models[3] = (out[0] as String).intern()
            decodeShifted(
                (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 83).toShort(),
                -1880879271 - TextUtils.lastIndexOf("", '0'),
                -110 - TextUtils.indexOf("", '0', 0),
                ((ViewConfiguration.getPressedStateDuration() shr 16) - 43).toByte(),
                android.os.Process.getElapsedCpuTime().compareTo(0L) + 1661687110,
                out
            )
            models[4] = (out[0] as String).intern()
            modelMarkers = listOf(*models)

            val products = Array(9) { "" }
            decodeChars("", intArrayOf(), true, out)
            products[0] = (out[0] as String).intern()
            decodeShifted(
                (ViewConfiguration.getScrollFriction().compareTo(0.0f) - 110).toShort(),
                -1880879267 - KeyEvent.getDeadChar(0, 0),
                KeyEvent.normalizeMetaState(0) - 106,
                (TextUtils.indexOf("", '0') + 16).toByte(),
                1661687101 - MotionEvent.axisFromString(""),
                out
            )
            products[1] = (out[0] as String).intern()
            decodeChars("", intArrayOf(), false, out)
            products[2] = (out[0] as String).intern()
            decodeShifted(
                (-115 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toShort(),
                TypedValue.complexToFloat(0).compareTo(0.0f) - 1880879255,
                KeyEvent.keyCodeFromString("") - 109,
                (View.MeasureSpec.getSize(0) + 36).toByte(),
                ExpandableListView.getPackedPositionType(0L) + 1661687117,
                out
            )
            products[3] = (out[0] as String).intern()
            decodeChars("", intArrayOf(), false, out)
            products[4] = (out[0] as String).intern()
            decodeShifted(
                (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 118).toShort(),
                -1880879252 - ExpandableListView.getPackedPositionGroup(0L),
                -109 - (android.os.Process.myPid() shr 22),
                (-37 - SystemClock.uptimeMillis().compareTo(0L)).toByte(),
                TextUtils.lastIndexOf("", '0') + 1661687124,
                out
            )
            products[5] = (out[0] as String).intern()
            decodeChars("", intArrayOf(), false, out)
            products[6] = (out[0] as String).intern()
            decodeShifted(
                (TextUtils.getOffsetAfter("", 0) + 23).toShort(),
                SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1880879256,
                android.os.Process.getGidForName("") - 106,
                (102 - android.os.Process.getGidForName("")).toByte(),
                TextUtils.indexOf("", "") + 1661687129,
                out
            )
            products[7] = (out[0] as String).intern()
            decodeShifted(
                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 101).toShort(),
                -1880879260 - PointF.length(0.0f, 0.0f).compareTo(0.0f),
                TextUtils.lastIndexOf("", '0', 0, 0) - 112,
                (55 - (android.os.Process.myPid() shr 22)).toByte(),
                (ViewConfiguration.getPressedStateDuration() shr 16) + 1661687088,
                out
            )
            products[8] = (out[0] as String).intern()
            productMarkers = listOf(*products)

            val manufacturers = Array(2) { "" }
            decodeChars(null, intArrayOf(), true, out)
            manufacturers[0] = (out[0] as String).intern()
            decodeShifted(
                (TextUtils.lastIndexOf("", '0') - 6).toShort(),
                -1897656515 - Color.rgb(0, 0, 0),
                (ViewConfiguration.getPressedStateDuration() shr 16) - 106,
                (74 - KeyEvent.keyCodeFromString("")).toByte(),
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 1661687136,
                out
            )
            manufacturers[1] = (out[0] as String).intern()
            manufacturerMarkers = listOf(*manufacturers)

            recordIndexB = (recordIndexA + 55) % 128
        }

        fun init0() {
            this.encodedData = ByteArray(0)
            this.cipherSeed = 0xd5
        }

        fun resetTables() {
            this.charTable = CharArray(0)
            this.keyOffset = -2104510194
            this.keyMask = 511382442
            this.seedThree = 1851843284

            this.byteTable = ByteArray(0)
        }

        // Decodes a string from the char table; params holds start, length, shift and rotation
        private fun decodeChars(text: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            var raw: Any? = text
            if (text != null) {
                val step = sequenceB + 105
                sequenceA = step % 128
                if (step % 2 != 0) {
                    (text as java.lang.String).getBytes("")
                    throw NullPointerException()
                }
                raw = (text as java.lang.String).getBytes("")
            }
            val data = raw as ByteArray?
            val progress = CipherState()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    decoded[i] = try {
                        val cache = ReflectionCache.values
                        var method = cache[782941219]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2166 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                (android.os.Process.myTid() shr 22) + 51
                            ) as Class<*>
                            val nameBase = encodedData!!.size.toByte()
                            val nameOffset = (nameBase - 5).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameBase.toInt(), nameOffset.toInt(), (nameOffset + 1).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[782941219] = method
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }

            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)

            if (data != null) {
                val result = CharArray(length)
                progress.index = 0
                var previous = '\u0000'
                while (true) {
                    val position = progress.index
                    if (position >= length) {
                        sequenceA = (sequenceB + 1) % 128
                        chars = result
                        break
                    }
                    if (data[position].toInt() == 1) {
                        val current = chars[position]
                        result[position] = try {
                            val cache = ReflectionCache.values
                            var method = cache[958688991]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 1127,
                                    (View.getDefaultSize(0, 0) + 2809).toChar(),
                                    TextUtils.getOffsetBefore("", 0) + 47
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(2, -1, 0, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[958688991] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[position]
                        result[position] = try {
                            val cache = ReflectionCache.values
                            var method = cache[446475258]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    244 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    PointF.length(0.0f, 0.0f).compareTo(0.0f).toChar(),
                                    KeyEvent.normalizeMetaState(0) + 52
                                ) as Class<*>
                                method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[446475258] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    previous = result[progress.index]
                    // Advances progress.index
                    try {
                        val cache = ReflectionCache.values
                        var method = cache[2132729809]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                583 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                48 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, -1, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[2132729809] = method
                        }
                        (method as Method).invoke(null, progress, progress)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            if (reverse) {
                val reversed = CharArray(length)
                progress.index = 0
                while (true) {
                    var position = progress.index
                    if (position >= length) {
                        break
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                    progress.index = position
                }
                sequenceA = (sequenceB + 105) % 128
                chars = reversed
            }

            if (shift > 0) {
                sequenceA = (sequenceB + 123) % 128
                var position = 0
                while (true) {
                    progress.index = position
                    position = progress.index
                    if (position >= length) {
                        break
                    }
                    chars[position] -= params[2]
                    position++
                }
            }

            out[0] = String(chars)
        }

        // Decodes a string from the byte or short table, each char chained to the previous one
        private fun decodeShifted(salt: Short, seed: Int, lengthKey: Int, mask: Byte, start: Int, out: Array<Any?>) {
            val state = CipherState()
            val builder = StringBuilder()
            val presence = keyMask
            var count = try {
                val cache = ReflectionCache.values
                var method = cache[1254337234]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getTapTimeout() shr 16) + 2915,
                        Drawable.resolveOpacity(0, 0).toChar(),
                        View.MeasureSpec.getSize(0) + 38
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(6, -1, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[1254337234] = method
                }
                (method as Method).invoke(null, lengthKey, presence) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // -1 means the length has to be read from the tables
            val fromTable = count == -1
            if (fromTable) {
                var table = byteTable
                if (table != null) {
                    val step = sequenceA + 105
                    sequenceB = step % 128
                    val size = table.size
                    val decoded = ByteArray(size)
                    var i = if (step % 2 == 0) 1 else 0
                    while (i < size) {
                        decoded[i] = try {
                            val cache = ReflectionCache.values
                            var method = cache[393966906]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    1578 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                                    (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                    TypedValue.complexToFloat(0).compareTo(0.0f) + 67
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(7, -1, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[393966906] = method
                            }
                            (method as Method).invoke(null, table[i].toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        i++
                    }
                    table = decoded
                }
                if (table != null) {
                    val source = byteTable
                    val offsetKey = keyOffset
                    val index = try {
                        val cache = ReflectionCache.values
                        var method = cache[1254337234]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2915 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                Drawable.resolveOpacity(0, 0).toChar(),
                                38 - Color.alpha(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(6, -1, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[1254337234] = method
                        }
                        (method as Method).invoke(null, start, offsetKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    count = ((source!![index].toLong() xor XOR_KEY).toInt().toByte() +
                            (keyMask.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    count = ((shortTable!![start + (keyOffset.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (keyMask.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }

            if (count > 0) {
                sequenceA = (sequenceB + 65) % 128
                state.offset = start + count - 2 + (keyOffset.toLong() xor XOR_KEY).toInt() + (if (fromTable) 1 else 0)
                val seedValue = seedThree
                val appended = try {
                    val cache = ReflectionCache.values
                    var method = cache[2050661403]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            android.os.Process.getGidForName("") + 1077,
                            (28929 - KeyEvent.keyCodeFromString("")).toChar(),
                            52 - View.resolveSize(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(9, -1, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[2050661403] = method
                    }
                    (method as Method).invoke(null, state, seed, seedValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current

                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        val step = sequenceA + 35
                        sequenceB = step % 128
                        if (step % 2 == 0) {
                            decoded[i] = (table[i] - XOR_KEY).toInt().toByte()
                        } else {
                            decoded[i] = (table[i].toLong() xor XOR_KEY).toInt().toByte()
                        }
                    }
                    table = decoded
                }
                val useBytes: Boolean
                if (table == null) {
                    sequenceA = (sequenceB + 113) % 128
                    useBytes = false
                } else {
                    useBytes = true
                }
                state.count = 1
                sequenceA = (sequenceB + 83) % 128
                while (state.count < count) {
                    if (useBytes) {
                        val value = (byteTable!![state.offset--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current = (state.previous.code + ((value + salt).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.offset--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current = (state.previous.code + ((value + salt).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        // Builds a method name from the encoded byte data
        private fun decodeName(base: Int, offset: Int, sizeKey: Int, out: Array<Any?>) {
            var index = offset + 4
            val size = 1 - sizeKey * 4
            var value = base + 97
            val source = encodedData
            val result = ByteArray(size)
            var position = -1
            val last = size - 1
            if (source == null) {
                value = -value + last
                position = -1
            }
            while (true) {
                index++
                position++
                result[position] = value.toByte()
                if (position == last) {
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                value = -source!![index] + value
            }
        }
    }
}

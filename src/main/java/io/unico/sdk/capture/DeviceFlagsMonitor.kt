/*
 * Computes six device flags once, at construction, by calling static methods found by reflection
 * and cached in ReflectionCache, then registers a listener that marks the flags as changed. Each
 * lookup loads a class through ReflectionCache.loadClass, builds a method name with decode,
 * resolves the method and stores it under a fixed key, so later instances reuse the cached Method.
 * Each returned Int becomes a Boolean through isNonZero. Any failure, including one inside an
 * invoked method, is rethrown, so construction fails instead of returning with partial flags.
 */
package io.unico.sdk.capture

import android.content.Context
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

class DeviceFlagsMonitor(context: Context) {

    /**
     * Null while the init block runs; after construction it holds the computed DeviceFlags, and
     * only this class can replace it.
     */
    var flags: DeviceFlags? = null
        private set

    init {
        // Each check is a static method resolved by reflection and cached under a numeric key.
        val values = ReflectionCache.values
        val intValue: Int = try {
            // Cache check first: class loading and name decoding run only when nothing is stored
            // under this key yet.
            var method = values[-1876872611]
            if (method == null) {
                // shr 22 is zero for any thread id below 4194304, so i is 453 in that range.
                val i = 453 - (android.os.Process.myTid() shr 22)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val c = ReflectionCache.loadClass(
                    i,
                    zoomControlsTimeout.compareTo(0L) + 34,
                    (1 - elapsedRealtime.compareTo(0L)).toChar()
                ) as Class<*>
                // The !! turns a null array into a NullPointerException, which the catch below
                // rethrows as is since it has no cause.
                val bytes = encodedBytes!!
                // Byte arithmetic yields an Int, so the result is narrowed back to Byte before
                // use.
                val first = (bytes[3] - 1).toByte()
                val second = bytes[74]
                // decode writes its result into slot 0 of this one-element array instead of
                // returning it.
                val name = arrayOfNulls<Any>(1)
                decode(118, first.toInt(), second, name)
                // getMethod finds only public methods, and invoke passes null as the receiver, so
                // the target must be a static method taking one Context.
                method = c.getMethod(name[0] as String, Context::class.java)
                // The Method is cached only after a successful lookup, so a failed lookup is tried
                // again by the next instance.
                values[-1876872611] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            // invoke wraps the target's exception in InvocationTargetException; rethrowing the
            // cause surfaces the original exception instead of the wrapper.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val flag1: Boolean = isNonZero(intValue)

        val intValue1: Int = try {
            // Same pattern as above with its own cache key, class arguments and name bytes.
            var method = values[1286296843]
            if (method == null) {
                val c = ReflectionCache.loadClass(
                    1048 - (android.os.Process.myPid() shr 22),
                    ExpandableListView.getPackedPositionType(0L) + 60,
                    (7349 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                ) as Class<*>
                val bytes = encodedBytes!!
                val first = bytes[48]
                val second = bytes[74]
                val name = arrayOfNulls<Any>(1)
                decode(93, first.toInt(), second, name)
                method = c.getMethod(name[0] as String, Context::class.java)
                values[1286296843] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val flag2: Boolean = isNonZero(intValue1)

        val intValue2: Int = try {
            var method = values[-494697969]
            if (method == null) {
                val i = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 412
                val i1 = 89 - AndroidCharacter.getMirror('0').code
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val c = ReflectionCache.loadClass(
                    i,
                    i1,
                    (63742 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                ) as Class<*>
                val b = encodedBytes!![74]
                val name = arrayOfNulls<Any>(1)
                // The same byte is passed as both the second and third argument to decode.
                decode(60, b.toInt(), b, name)
                method = c.getMethod(name[0] as String, Context::class.java)
                values[-494697969] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val flag3: Boolean = isNonZero(intValue2)

        val intValue3: Int = try {
            var method = values[-2142071915]
            if (method == null) {
                val c = ReflectionCache.loadClass(
                    412 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    View.resolveSizeAndState(0, 0, 0) + 41,
                    (TextUtils.lastIndexOf("", '0', 0) + 63743).toChar()
                ) as Class<*>
                val bytes = encodedBytes!!
                val first = (bytes[3] - 1).toByte()
                val second = bytes[74]
                val name = arrayOfNulls<Any>(1)
                decode(118, first.toInt(), second, name)
                // Unlike the others, this method is looked up with no parameter types and invoked
                // with no arguments.
                method = c.getMethod(name[0] as String)
                values[-2142071915] = method
            }
            (method as Method).invoke(null) as Int
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val flag4: Boolean = isNonZero(intValue3)

        val intValue4: Int = try {
            var method = values[80994578]
            if (method == null) {
                val i = 376 - KeyEvent.getDeadChar(0, 0)
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val c = ReflectionCache.loadClass(
                    i,
                    elapsedRealtime.compareTo(0L) + 35,
                    (Gravity.getAbsoluteGravity(0, 0) + 31242).toChar()
                ) as Class<*>
                val bytes = encodedBytes!!
                // Unary minus on a Byte gives an Int, so narrowing wraps: -(-128) is 128, which
                // toByte turns back into -128.
                val first = (-bytes[57]).toByte()
                val second = bytes[126]
                val name = arrayOfNulls<Any>(1)
                // or 0xc sets bits 4 and 8 before narrowing; for example 1 becomes 13.
                decode(first.toInt(), (first.toInt() or 0xc).toByte().toInt(), second, name)
                method = c.getMethod(name[0] as String, Context::class.java)
                values[80994578] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val flag5: Boolean = isNonZero(intValue4)

        val intValue5: Int = try {
            var method = values[-706505933]
            if (method == null) {
                val i = 488 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val c = ReflectionCache.loadClass(
                    i,
                    elapsedRealtime.compareTo(0L) + 32,
                    (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                ) as Class<*>
                val bytes = encodedBytes!!
                val first = bytes[74]
                // Negated and narrowed like the earlier case, so -128 stays -128.
                val second = (-bytes[94]).toByte()
                val third = bytes[74]
                val name = arrayOfNulls<Any>(1)
                decode(first.toInt(), second.toInt(), third, name)
                method = c.getMethod(name[0] as String, Context::class.java)
                values[-706505933] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val flag6: Boolean = isNonZero(intValue5)

        // Built only after all six lookups succeed; if any throws, the constructor fails before
        // flags is assigned.
        flags = DeviceFlags(
            flag1,
            flag2,
            flag3,
            flag4,
            flag5,
            flag6,
            false
        )

        // The listener reads flags through this reference when it is called, so it sees the
        // current value rather than one captured now.
        val monitor = this
        // The listener reports a change whenever its two arguments differ, and does nothing while
        // flags is null.
        val listener = ChangeNotifier.Listener { first, second ->
            val currentFlags = monitor.flags
            if (currentFlags != null) {
                currentFlags.setStateChanged(first != second)
            }
        }
        // Registration runs after flags is assigned, so a callback made during registration
        // already finds non-null flags.
        try {
            var method = values[589421780]
            if (method == null) {
                val i = View.MeasureSpec.getSize(0) + 558
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val c = ReflectionCache.loadClass(
                    i,
                    zoomControlsTimeout.compareTo(0L) + 36,
                    View.MeasureSpec.getSize(0).toChar()
                ) as Class<*>
                val bytes = encodedBytes!!
                val first = (bytes[3] - 1).toByte()
                val second = bytes[74]
                val name = arrayOfNulls<Any>(1)
                decode(118, first.toInt(), second, name)
                // Resolved with Context and listener parameter types, matching the two arguments
                // passed to invoke.
                method = c.getMethod(name[0] as String, Context::class.java, ChangeNotifier.Listener::class.java)
                values[589421780] = method
            }
            (method as Method).invoke(null, context, listener)
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    private companion object {
        private val encodedBytes: ByteArray? = byteArrayOf()
        private val encodingKey: Int = 104

        // Decodes a name from encodedBytes and stores it in out[0].
        private fun decode(first: Int, second: Int, third: Byte, out: Array<Any?>) {
            val bytes = encodedBytes
            // The output has 45 minus second bytes; for example, second 40 gives 5, and a second
            // above 45 makes the array size negative and throws.
            val length = 45 - second
            var index = 122 - first
            // third * 46 is computed as Int; for example, third 2 gives 111 - 92 = 19.
            var value = 111 - third * 46
            val decoded = ByteArray(length)
            // position starts at -1 because the loop increments it before each write, so the first
            // byte lands at index 0.
            var position = -1
            val last = length - 1
            // When bytes is null, the starting value and index are shifted once before the loop.
            if (bytes == null) {
                value = index + -value - 2
                index++
                position = -1
            }
            while (true) {
                position++
                decoded[position] = value.toByte()
                // Stops after exactly length bytes; each later byte is the previous value minus
                // the next array byte minus 2.
                if (position == last) {
                    // ISO_8859_1 maps each byte to one char, so the string has exactly length
                    // characters.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                // Each step reads bytes[index] and then moves index forward by one.
                value = value + -bytes!![index] - 2
                index++
            }
        }

        /**
         * Compares the sign with zero, so any positive or negative value is true; for example, -5
         * gives true and 0 gives false.
         */
        private fun isNonZero(value: Int): Boolean = value.sign != 0
    }
}

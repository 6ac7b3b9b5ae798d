/*
 * Supplies a ProvidedComponent on demand: invoke delegates to createComponent, which wraps a
 * ComponentDependency taken from ServiceLocator or else throws NotImplementedError with a message
 * built by decode. decode turns byte, char or int input into text by reading it back to front,
 * indexing a character table and subtracting a seed. The table mapping, the seed and the position
 * step are each done by a method fetched once through ReflectionCache and reused afterwards.
 * decodeName builds the method names for two of those lookups from encryptedData. The four state
 * counters are shared fields, each updated modulo 128 so they stay within 0..127.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda with arity 0 and implementing Function0 lets this single shared instance be
 * passed wherever a () -> ProvidedComponent is expected.
 */
internal object ShowContextMenuLambda : Lambda<ProvidedComponent>(0), Function0<ProvidedComponent> {
    /**
     * Passed to the seed helper in decode; the helper's result is subtracted from every table
     * character.
     */
    private var decodeSeed = 91495470
    private var useIntArray = true
    private var useByteArray = true
    /**
     * When non-null, each entry is remapped on every decode call; when null, the table stays null
     * and the later table!! throws.
     */
    private var charTable: CharArray? = charArrayOf()
    private var encryptedData: ByteArray? = byteArrayOf()
    private var keyIndex = 7
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    init {
        // With stateD at 1 this gives (1 + 39) % 128 = 40.
        stateC = (stateD + 39) % 128
    }

    /**
     * Writes the decoded text into os[0], so os needs at least one slot; the byte path needs a
     * non-null clazz, the char path a non-null s, and the int path a non-null iArr.
     */
    private fun decode(i: Int, s: String?, iArr: IntArray?, clazz: String?, os: Array<Any?>) {
        var byteData: ByteArray? = null
        if (clazz != null) {
            val counter = stateB + 83
            stateA = counter % 128
            if (counter % 2 != 0) {
                clazz.toByteArray(Charsets.ISO_8859_1)
                throw NullPointerException()
            }
            byteData = clazz.toByteArray(Charsets.ISO_8859_1)
        }
        val charData: CharArray? = s?.toCharArray()
        val state = CipherState()
        var table: CharArray? = charTable
        if (table != null) {
            // Each table entry is mapped through a reflectively loaded helper
            val decodedTable = CharArray(table.size)
            for (index in decodedTable.indices) {
                stateA = (stateB + 97) % 128
                val c = table[index]
                decodedTable[index] = try {
                    val values = ReflectionCache.values
                    // The method is resolved once under this key and stored back into
                    // ReflectionCache.values, so later calls skip loading the class.
                    var method = values[-1704588320]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 1347,
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 35,
                            (32642 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1, (-b1).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Integer.TYPE)
                        values[-1704588320] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the helper's own exception to the caller.
                    throw e.cause ?: e
                }
            }
            // Only this local copy is replaced, so charTable keeps its raw entries and is remapped
            // again on the next call.
            table = decodedTable
        }
        val seed = try {
            val values = ReflectionCache.values
            // Uses its own cache key, separate from the table-mapping method, though both take one
            // int argument.
            var method = values[-1023055513]
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                    View.getDefaultSize(0, 0) + 2295,
                    TextUtils.indexOf("", '0', 0) + 43,
                    ((android.os.Process.myPid() shr 22) + 40273).toChar()
                ) as Class<*>
                val b: Byte = 0
                val b1 = (b - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(b, b1, (b1 + 1).toByte().toInt(), name)
                method = cls.getMethod(name[0] as String, Integer.TYPE)
                values[-1023055513] = method
            }
            (method as Method).invoke(null, decodeSeed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // This path runs first whenever useByteArray is set and returns from decode, so the char
        // and int paths are reached only when it is cleared.
        if (useByteArray) {
            stateB = (stateA + 113) % 128
            val bytes = byteData!!
            // state.length holds the input size and is the loop bound; the loop ends once the
            // helper has moved state.position to or past it.
            val result = CharArray(bytes.size.also { state.length = it })
            state.position = 0
            while (true) {
                val position = state.position
                var length = state.length
                if (position >= length) {
                    os[0] = String(result)
                    return
                }
                // Reading index length - 1 - position reverses the input: with 3 bytes, position 0
                // reads bytes[2] and position 2 reads bytes[0], each shifted by i before it
                // indexes the table.
                length--
                result[position] = (table!![bytes[length - position] + i].code - seed).toChar()
                // The reflective helper advances state.position
                try {
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        // The helper is looked up with two Object parameters and receives state
                        // for both.
                        method = (ReflectionCache.loadClass(
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 3175,
                            52 - Color.argb(0, 0, 0, 0),
                            (if (decDegrees > 0.0) 1 else if (decDegrees == 0.0) 0 else -1).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // On each pass the parity of stateB + 69 selects the branch, and both branches hand state
        // to the same cached helper to advance the position.
        if (useIntArray) {
            val chars = charData!!
            val result = CharArray(chars.size.also { state.length = it })
            state.position = 0
            while (true) {
                val position = state.position
                var length = state.length
                if (position >= length) {
                    val decoded = String(result)
                    stateA = (stateB + 109) % 128
                    os[0] = decoded
                    return
                }
                // stateA is updated before the branch, so the parity depends only on stateB.
                val counter = stateB + 69
                stateA = counter % 128
                if (counter % 2 == 0) {
                    length--
                    result[position] = (table!![chars[length - position].code - i].code - seed).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values[1172771494]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            method = (ReflectionCache.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 3176,
                                52 - ExpandableListView.getPackedPositionType(0L),
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[1172771494] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    result[position] = (table!![chars[length % 1 * position].code % i].code shl seed).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values[1172771494]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                View.MeasureSpec.getSize(0) + 3176,
                                52 - ExpandableListView.getPackedPositionGroup(0L),
                                View.combineMeasuredStates(0, 0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[1172771494] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }
        // The int path advances its own index instead of calling the helper, but still mirrors it
        // through state.
        val ints = iArr!!
        val result = CharArray(ints.size.also { state.length = it })
        var index = 0
        while (true) {
            // Storing the index into state and reading it back keeps state.position and the local
            // index equal on every pass.
            state.position = index
            index = state.position
            var length = state.length
            if (index >= length) {
                break
            }
            length--
            result[index] = (table!![ints[length - index] - i].code - seed).toChar()
            index++
        }
        os[0] = String(result)
    }

    override fun invoke(): ProvidedComponent {
        // The counters are updated before and after createComponent, so a throw from
        // createComponent leaves stateC unchanged.
        stateD = (stateC + 45) % 128
        val component = createComponent()
        stateC = (stateD + 29) % 128
        return component
    }

    fun createComponent(): ProvidedComponent {
        // A null result means no ComponentDependency is registered and falls through to the error
        // path.
        val dependency = ServiceLocator.get(ComponentDependency::class)
        if (dependency != null) {
            return ProvidedComponentImpl(dependency as ComponentDependency)
        }
        val simpleName = ComponentDependency::class.simpleName
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // Adds the sign of complexToFraction to 127, so i is 127 when the fraction is zero.
        val i = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 127
        val os = arrayOfNulls<Any>(1)
        // Only clazz is given, so decode takes the byte path and leaves its text in os[0].
        decode(i, null, null, "", os)
        // The message is the dependency's simple name followed by the decoded text; interning
        // returns the canonical pooled copy of that text.
        throw NotImplementedError(simpleName + (os[0] as String).intern())
    }

    // Builds a reflective method name from encryptedData
    private fun decodeName(b: Byte, b1: Byte, i: Int, os: Array<Any?>) {
        // With b = 0, size is 1 and last is 0, so the loop writes one byte from value and returns
        // on its first pass without reading source.
        var index = b1 + 4
        val size = 1 - b * 3
        // The caller's i picks the starting value: i = 1 gives 111 and i = 0 gives 115.
        var value = 115 - i * 4
        val source = encryptedData
        val out = ByteArray(size)
        val last = size - 1
        var position: Int
        // When encryptedData is null, value becomes last minus value, which for size 1 is its
        // negation.
        if (source == null) {
            position = 0
            value = last + -value
        } else {
            position = 0
        }
        while (true) {
            // index is incremented before any read, so the first byte read from source is at b1 +
            // 5.
            index++
            out[position] = value.toByte()
            if (position == last) {
                os[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            // Each later output byte is the previous value minus the next source byte, so every
            // byte depends on all bytes read before it.
            val delta = source!![index]
            position++
            value += -delta
        }
    }
}

/*
 * Builds a FocusComponents on demand. CaptureComponents registers this object as the factory for
 * FocusComponents, so invoke resolves fourteen collaborator types from ServiceLocator and wraps
 * them in a DefaultFocusComponents. The error text for a missing collaborator is made at run time
 * by decodeString. decodeString reads the char table that loadData fills in init and calls helper
 * methods it finds by reflection and caches in ReflectionCache.values. decodeBytes builds the
 * names passed to getMethod for two of those helpers.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.ByteBuffer

internal object ComponentLookup : () -> FocusComponents {
    /**
     * Holds the increments that decodeBytes adds to each byte after the first.
     */
    private var nameBytes: ByteArray? = byteArrayOf()
    /**
     * Its low two bits (141 and 3 = 1) give the start argument for decodeBytes, and start minus 1
     * (0) gives the other two arguments.
     */
    private var nameSeed: Int = 141
    /**
     * Set by loadData, then passed to the second reflective helper together with each char's
     * position and the caller's key.
     */
    private var decodeKey: Long = 0L
    /**
     * Char table filled by loadData; decodeString reads length chars from it, starting at offset.
     */
    private var dec: CharArray? = null
    private var cursorA: Int = 0
    private var cursorB: Int = 1
    private var cursorF: Int = 0
    private var cursorE: Int = 1

    /**
     * loadData must run first, because decodeString asserts dec is non-null and also uses
     * decodeKey.
     */
    init {
        loadData()
        val i = cursorF + 57
        cursorE = i % 128
    }

    // Decodes a string from the packed character table; the helper methods are looked up reflectively and cached.
    private fun decodeString(key: Char, offset: Int, length: Int, result: Array<Any?>) {
        // Each output char passes through three cached reflective helpers. The first maps the
        // table char to a Long, the second mixes that Long with its position, decodeKey and key,
        // and the third receives the CipherState twice. Nothing else in this loop changes
        // wrapper.index, so that third call is what moves the loop on.
        try {
            val wrapper = CipherState()
            val decoded = LongArray(length)
            wrapper.index = 0
            while (wrapper.index < length) {
                val index = wrapper.index
                val ch = dec!![offset + index]
                // ReflectionCache.values is keyed by fixed ints, so the class load and getMethod
                // run only while a slot is empty; later chars and later calls reuse the cached
                // Method.
                var o = ReflectionCache.values[-885876667]
                if (o == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 376,
                        37 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                        (ExpandableListView.getPackedPositionGroup(0L) + 31242).toChar()
                    ) as Class<*>
                    val parameters = arrayOfNulls<Any>(1)
                    // decodeBytes(0, 0, 0) gives a one-byte name: size is 0*2+1 = 1, so the loop
                    // stores its start value and exits before reading nameBytes.
                    decodeBytes(0, 0, 0, parameters)
                    o = cls.getMethod(parameters[0] as String,
                        Integer.TYPE)
                    ReflectionCache.values[-885876667] = o
                }
                // Passing null as the receiver means the helper must be a static method.
                val charValue = (o as Method).invoke(null, *arrayOf<Any>(ch.code)) as Long
                val position = wrapper.index.toLong()
                val currentKey = decodeKey
                var o2 = ReflectionCache.values[1900452394]
                if (o2 == null) {
                    val cls2 = ReflectionCache.loadClass(
                        SystemClock.elapsedRealtimeNanos().compareTo(0L) + 63,
                        ((ViewConfiguration.getPressedStateDuration() shr 16) + 39),
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                    ) as Class<*>
                    val parameterTypes = arrayOf(java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        Integer.TYPE)
                    o2 = cls2.getMethod("", *parameterTypes)
                    ReflectionCache.values[1900452394] = o2
                }
                val decodedValue =
                    (o2 as Method).invoke(null, *arrayOf<Any>(charValue, position, currentKey, key.code))
                decoded[index] = decodedValue as Long

                o = ReflectionCache.values[-895814892]
                if (o == null) {
                    val cls3 = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0', 0, 0) + 641,
                        View.MeasureSpec.getMode(0) + 45,
                        (-16764375 - Color.rgb(0, 0, 0)).toChar()
                    ) as Class<*>
                    // With nameSeed 141, b is 1 and b1 is 0, so decodeBytes gets size 1 and a
                    // start value of 1*6+98 = 104.
                    val b = (nameSeed and 3).toByte()
                    val b1 = (b - 1).toByte()
                    val parameters2 = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1.toShort(), b1.toInt(), parameters2)
                    o = cls3.getMethod(parameters2[0] as String,
                        Any::class.java,
                        Any::class.java)
                    ReflectionCache.values[-895814892] = o
                }
                (o as Method).invoke(null, *arrayOf<Any>(wrapper, wrapper))
            }
            // The second pass keeps only the low 16 bits of each decoded Long, as a Char. It
            // reuses the same CipherState, reset to 0, and again relies on the third helper to
            // advance the index.
            val chars = CharArray(length)
            wrapper.index = 0
            cursorA = (cursorB + 39) % 128
            while (wrapper.index < length) {
                cursorA = (cursorB + 37) % 128
                chars[wrapper.index] = decoded[wrapper.index].toInt().toChar()
                // This reads the same cache slot as the first loop, so the lookup below runs only
                // if that slot is still empty.
                var o = ReflectionCache.values[-895814892]
                if (o == null) {
                    val cls4 = ReflectionCache.loadClass(
                        640 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                        TextUtils.indexOf("", "", 0) + 45,
                        ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 12841).toChar()
                    ) as Class<*>
                    val b4 = (nameSeed and 3).toByte()
                    val b5 = (b4 - 1).toByte()
                    val parameters3 = arrayOfNulls<Any>(1)
                    decodeBytes(b4.toInt(), b5.toShort(), b5.toInt(), parameters3)
                    o = cls4.getMethod(parameters3[0] as String,
                        Any::class.java,
                        Any::class.java)
                    ReflectionCache.values[-895814892] = o
                }
                (o as Method).invoke(null, *arrayOf<Any>(wrapper, wrapper))
            }
            result[0] = String(chars)
        } catch (e: Throwable) {
            // Method.invoke wraps a helper's exception in InvocationTargetException. Rethrowing
            // the cause surfaces the helper's own exception, or the caught one when it has no
            // cause.
            throw (e.cause ?: e)
        }
    }

    private fun decodeBytes(start: Int, count: Short, index: Int, result: Array<Any?>) {
        // The output length is count*2+1; for example, count 0 gives one byte and count 3 gives
        // seven.
        val size = (count * 2) + 1
        val source = nameBytes
        // Each later byte is the previous one plus nameBytes[position]. position starts at 3 -
        // index*4 and is incremented before each use, so the first read is at 4 - index*4.
        var value = (start * 6) + 98
        var position = 3 - (index * 4)
        val bytes = ByteArray(size)
        // When nameBytes is null, the first byte is raised by size, and only a one-byte result
        // avoids reading the array.
        if (source == null) {
            value += size
        }

        var i = 0
        while (true) {
            val next = i + 1
            position++
            bytes[i] = value.toByte()
            if (next == size) {
                break
            }

            value += source!![position]
            i = next
        }

        // The String(byte[], hibyte) constructor turns each byte into one char with a zero high
        // byte, so no charset is applied.
        result[0] = java.lang.String(bytes, 0).toString()
    }

    private fun loadData() {
        // Reads the ISO-8859-1 bytes of the literal as big-endian UTF-16 pairs. Filling all 1355
        // chars needs at least 2710 bytes, or get throws BufferUnderflowException.
        val chars = CharArray(1355)
        ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1355)
        dec = chars
        decodeKey = 2734957694184285575L
    }

    private fun createFocusComponents(): FocusComponents {
        val key = (-1 - TextUtils.indexOf("", '0')).toChar()
        val minVolume = AudioTrack.getMinVolume()
        // offset is 93 plus the sign of AudioTrack.getMinVolume (-1, 0 or 1), so it is 92, 93 or
        // 94, and it picks where in dec the suffix starts.
        val offset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 93
        val length = TextUtils.getOffsetAfter("", 0) + 28
        val parameters = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, parameters)
        // The interned suffix is appended to each missing type's simple name in the
        // NotImplementedError message.
        val suffix = (parameters[0] as String).intern()
        // Types resolve in this fixed order, and the first null result throws, so the types after
        // it are never resolved. registerComponents supplies factories for ScrollContainer,
        // DrawingCacheQuality and Focus.
        val containerScroll: ScrollContainer = (ServiceLocator.resolve(ScrollContainer::class)

            ?: throw NotImplementedError(ScrollContainer::class.simpleName + suffix)) as ScrollContainer
        val  cacheQuality: DrawingCacheQuality = (ServiceLocator.resolve(DrawingCacheQuality::class)

            ?: throw NotImplementedError(DrawingCacheQuality::class.simpleName + suffix)) as DrawingCacheQuality
        val  touchFocus: Focus = (ServiceLocator.resolve(Focus::class)

            ?: throw NotImplementedError(Focus::class.simpleName + suffix)) as Focus
        val  persistent: Structure = (ServiceLocator.resolve(Structure::class)

            ?: throw NotImplementedError(Structure::class.simpleName + suffix)) as Structure
        val  nodeInfo: NodeInfo = (ServiceLocator.resolve(NodeInfo::class)

            ?: throw NotImplementedError(NodeInfo::class.simpleName + suffix)) as NodeInfo
        val  classNameProvider: ClassNameProvider = (ServiceLocator.resolve(ClassNameProvider::class)

            ?: throw NotImplementedError(ClassNameProvider::class.simpleName + suffix)) as ClassNameProvider
        val  nodeInfoExtra: NodeInfoExtra = (ServiceLocator.resolve(NodeInfoExtra::class)

            ?: throw NotImplementedError(NodeInfoExtra::class.simpleName + suffix)) as NodeInfoExtra
        val  virtualStructure: VirtualStructure = (ServiceLocator.resolve(VirtualStructure::class)

            ?: throw NotImplementedError(VirtualStructure::class.simpleName + suffix)) as VirtualStructure
        val  autofillVirtualStructure: AutofillVirtualStructure = (ServiceLocator.resolve(AutofillVirtualStructure::class)

            ?: throw NotImplementedError(AutofillVirtualStructure::class.simpleName + suffix)) as AutofillVirtualStructure
        val  autofillStructure: AutofillStructure = (ServiceLocator.resolve(AutofillStructure::class)

            ?: throw NotImplementedError(AutofillStructure::class.simpleName + suffix)) as AutofillStructure
        val  contentListener: ContentListener = (ServiceLocator.resolve(ContentListener::class)

            ?: throw NotImplementedError(ContentListener::class.simpleName + suffix)) as ContentListener
        val  autofill: Autofill = (ServiceLocator.resolve(Autofill::class)

            ?: throw NotImplementedError(Autofill::class.simpleName + suffix)) as Autofill
        val  receiveContent: ReceiveContent = (ServiceLocator.resolve(ReceiveContent::class)

            ?: throw NotImplementedError(ReceiveContent::class.simpleName + suffix)) as ReceiveContent
        val contentCaptureStructure: ContentCaptureStructure =
            (ServiceLocator.resolve(ContentCaptureStructure::class)
                ?: throw NotImplementedError(ContentCaptureStructure::class.simpleName + suffix)) as ContentCaptureStructure

        // Arguments are positional. contentCaptureStructure comes before receiveContent here, the
        // reverse of their resolve order, so keep this order matched to the DefaultFocusComponents
        // parameters.
        return DefaultFocusComponents(
            containerScroll,
            cacheQuality,
            touchFocus,
            persistent,
            nodeInfo,
            classNameProvider,
            nodeInfoExtra,
            virtualStructure,
            autofillVirtualStructure,
            autofillStructure,
            contentListener,
            autofill,
            contentCaptureStructure,
            receiveContent
        )
    }

    override fun invoke(): FocusComponents {
        // With cursorF at its initial 0, before is 39 and after is 67. Since 67 is odd, the
        // components are returned; an even after would throw NullPointerException.
        val before = cursorF + 39
        cursorE = before % 128
        val components = this.createFocusComponents()
        val after = cursorF + 67
        cursorE = after % 128
        if (after % 2 != 0) {
            return components
        }
        throw NullPointerException()
    }
}

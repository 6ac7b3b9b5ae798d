/*
 * Resolves a component contract through ServiceLocator, either wrapping the registered
 * ComponentDependency in ComponentContractImpl or throwing NotImplementedError whose text comes
 * from decryptString. invoke, decryptString and init each advance the shared counters stateA to
 * stateD, and a few parity checks on those counters lead to NullPointerException. decryptString
 * walks a CipherState through four methods that it looks up reflectively and caches in
 * ReflectionCache.values. It gets those method names from decodeStringLiteral, which reads
 * stringData. The key fields set by initKeys feed the final per-character mask.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object CaptureModuleFactory16 : Function0<Any> {
    /**
     * Byte table that decodeStringLiteral reads. init replaces the null with an empty array before
     * any decode runs.
     */
    private var stringData: ByteArray? = null
    private var stringKey: Int = 218
    /**
     * keyChar, keyInt and keyLong are each XORed with the same 64-bit constant in decryptString to
     * form the per-character mask. initKeys rewrites them with these same values.
     */
    private var keyChar: Char = '\u9ad8'
    private var keyInt: Int = 1521392344
    private var keyLong: Long = -3792776229099771615
    /**
     * Counters that are only ever written as a sum modulo 128. Their parity decides whether the
     * guarded branches throw.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    init {
        stringData = ByteArray(0)
        // Keys are reset before the counter check, so they are already in place if the check
        // passes.
        initKeys()
        // Opaque counter check; an odd value aborts initialization.
        val i = stateD + 31
        // stateD is never reassigned in this object, so i is always 1 + 31 = 32, which is even,
        // and init completes.
        stateC = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Builds a reflective method name from the encoded byte table.
    private fun decodeStringLiteral(s: Short, b: Byte, s1: Short, objArr: Array<Any?>) {
        // Builds a byte array of length s * 3 + 1. The first byte is 120 - s1, and each following
        // byte subtracts the next stringData entry from the running value. Bytes map one-to-one to
        // chars under ISO-8859-1.
        var value = 120 - s1
        val data = stringData
        val length = s * 3 + 1
        var index = b + 4
        val bytes = ByteArray(length)
        var pos = 0
        // stringData is set in init, so this length adjustment applies only if it is still null.
        if (data == null) {
            value = -length + value
        }
        while (true) {
            bytes[pos] = value.toByte()
            // Every caller passes s = 0, so length is 1. The loop stores only the start value and
            // returns before reading stringData.
            if (++pos == length) {
                objArr[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value = -data!![index] + value
        }
    }

    /**
     * Returns the contract when the locator holds a ComponentDependency. Otherwise it appends the
     * decoded text to the dependency's simple name and throws.
     */
    fun createEvent(): ComponentContract {
        val dependency = ServiceLocator.get(ComponentDependency::class)
        if (dependency != null) {
            return ComponentContractImpl(dependency as ComponentDependency)
        }
        val simpleName = ComponentDependency::class.simpleName
        val i = TextUtils.indexOf("", '0', 0) + 1
        val c = (43668 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
        val message = arrayOfNulls<Any>(1)
        // decryptString writes its result into message[0], which is read back and interned for the
        // exception text.
        decryptString(i, c, "", "", "", message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    override fun invoke(): Any {
        // stateD stays 1, so sumD is 1 + 101 = 102, which is even, and the created event is
        // returned rather than the NullPointerException.
        val i = stateD + 3
        stateC = i % 128
        val event = createEvent()
        val sumD = stateD + 101
        stateC = sumD % 128
        if (sumD % 2 == 0) {
            return event
        }
        throw NullPointerException()
    }

    // Decodes an obfuscated string through reflectively loaded cipher steps.
    private fun decryptString(i: Int, c: Char, str3: String, str2: String, str: String, objArr: Array<Any?>) {
        try {
            // stateB starts odd. sumA = stateB + 39 is then even, stateA becomes even, and sumB =
            // stateA + 45 is odd, so stateB is odd again. For example 1 → 40 → 85. Neither
            // throwing branch is reached.
            val sumA = stateB + 39
            stateA = sumA % 128
            if (sumA % 2 != 0) {
                str.toCharArray()
                throw NullPointerException()
            }
            val charArray = str.toCharArray()
            val charArray2 = str2.toCharArray()
            val sumB = stateA + 45
            stateB = sumB % 128
            if (sumB % 2 == 0) {
                str3.toCharArray()
                throw NullPointerException()
            }
            val charArray3 = str3.toCharArray()
            val ip = CipherState()
            val length = charArray.size
            val keyChars = CharArray(length)
            val length2 = charArray3.size
            val tableChars = CharArray(length2)
            // The key and table chars are copied into fresh arrays because the loop overwrites
            // entries in both.
            System.arraycopy(charArray, 0, keyChars, 0, length)
            System.arraycopy(charArray3, 0, tableChars, 0, length2)
            // The caller's c and i perturb the first key char and the third table char before any
            // output char is produced.
            keyChars[0] = (keyChars[0].code xor c.code).toChar()
            tableChars[2] = (tableChars[2].code + i).toChar()
            val length3 = charArray2.size
            val result = CharArray(length3)
            ip.index = 0
            while (ip.index < length3) {
                try {
                    // Each reflective Method is looked up once and stored in the shared
                    // ReflectionCache.values under a fixed int key. Later iterations and later
                    // calls reuse it.
                    val values = ReflectionCache.values
                    var indexMethod = values[-1733323225]
                    if (indexMethod == null) {
                        val classId = 1767 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        // The class is chosen by an id, an offset and a char, each built from
                        // platform calls combined with fixed numbers.
                        val cls = ReflectionCache.loadClass(
                            classId,
                            53 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                            TextUtils.indexOf("", "").toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeStringLiteral(b.toShort(), b1, (b1.toInt() and 7).toShort(), name)
                        indexMethod = cls.getMethod(name[0] as String, Any::class.java)
                        values[-1733323225] = indexMethod
                    }
                    // Reads one index from the CipherState. The result selects the table char used
                    // in both update steps below.
                    val intValue = (indexMethod as Method).invoke(null, ip) as Int

                    var swapIndexMethod = values[351683580]
                    if (swapIndexMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val classId = 1976 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        val offset = 35 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            offset,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 58424).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeStringLiteral(b.toShort(), b1, (b1 + 3).toShort(), name)
                        swapIndexMethod = cls.getMethod(name[0] as String, Any::class.java)
                        values[351683580] = swapIndexMethod
                    }
                    val intValue1 = (swapIndexMethod as Method).invoke(null, ip) as Int

                    // The key char is picked by ip.index modulo 4 and scaled by 32718. It is then
                    // passed, together with the table char, to the three-argument update method,
                    // which acts on ip.
                    val mixed = keyChars[ip.index % 4].code * 32718
                    val tableChar = tableChars[intValue]
                    var updateMethod = values[1203819248]
                    if (updateMethod == null) {
                        val classId = 1726 - (android.os.Process.myPid() shr 22)
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 40,
                            ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 27415).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeStringLiteral(b.toShort(), b1, (b1 + 1).toShort(), name)
                        updateMethod = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values[1203819248] = updateMethod
                    }
                    (updateMethod as Method).invoke(null, ip, mixed, tableChar.code)

                    val mixed2 = keyChars[intValue1].code * 32718
                    val tableChar2 = tableChars[intValue]
                    var charMethod = values[-439014654]
                    if (charMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "") + 175,
                            Gravity.getAbsoluteGravity(0, 0) + 36,
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                        ) as Class<*>
                        // The fourth lookup takes two ints and returns the Char stored back into
                        // tableChars.
                        charMethod = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values[-439014654] = charMethod
                    }
                    val charValue = (charMethod as Method).invoke(null, mixed2, tableChar2.code) as Char

                    // Writing tableChars and keyChars at intValue1 changes the state that the next
                    // iteration reads, so output chars depend on their order.
                    tableChars[intValue1] = charValue
                    keyChars[intValue1] = ip.nextKeyChar
                    val pos = ip.index
                    val dataChar = charArray2[pos]
                    // The output char is the updated key char XOR the input char XOR the mask from
                    // the three key fields. The result is truncated to a Char.
                    result[pos] = ((keyChars[intValue1].code xor dataChar.code).toLong()
                            xor (keyLong xor 0x5eeba1885aae9ad8L)
                            xor (keyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                            xor (keyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    // ip.index advances only after a char is written, and the while condition
                    // compares it with the data length.
                    ip.index = pos + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so the underlying cause is rethrown when one
                    // exists.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // The decoded text is returned through objArr[0], the same out-parameter pattern that
            // decodeStringLiteral uses.
            objArr[0] = String(result)
        } catch (th: Throwable) {
            throw th
        }
    }

    private fun initKeys() {
        keyLong = -3792776229099771615L
        keyInt = 1521392344
        keyChar = '\u9ad8'
    }
}

/*
 * Resolves a service contract through ServiceLocator, either wrapping the registered
 * ServiceDependency in ServiceContractImpl or throwing NotImplementedError whose text comes from
 * decryptString. Its decoding follows the same scheme as the other factory: four reflectively
 * resolved methods, cached in the shared ReflectionCache.values under the same keys, drive a
 * CipherState over key, table and data chars. decodeStringLiteral reads stringData to supply three
 * of the method names. The counters stateA to stateD are advanced by init, decryptString and
 * invoke, and parity checks on them guard NullPointerException branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object CaptureModuleFactory17 : Function0<Any> {
    /**
     * Byte table read by decodeStringLiteral. init sets it to an empty array.
     */
    private var stringData: ByteArray? = null
    private var stringKey: Int = 100
    /**
     * Key fields that make up the XOR mask applied to every output char. initKeys restores these
     * exact values.
     */
    private var keyLong: Long = 6839738066101246680
    private var keyChar: Char = '\u49d7'
    private var keyInt: Int = 1521392344
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    init {
        stringData = ByteArray(0)
        initKeys()
        // Opaque counter check; an odd value aborts initialization.
        val i = stateD + 75
        // stateD is 1 at this point, so i is 76, which is even. stateC becomes 76 and init
        // finishes.
        stateC = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Builds a reflective method name from the encoded byte table.
    private fun decodeStringLiteral(i: Int, b: Byte, s: Short, objArr: Array<Any?>) {
        // Length is 1 - b * 4 and the first byte is s + 113. Each later byte subtracts the next
        // stringData entry, read after index is incremented.
        val length = 1 - b * 4
        var value = s + 113
        val data = stringData
        var index = i + 4
        val bytes = ByteArray(length)
        val last = length - 1
        var pos = 0
        // Runs only if stringData is null. init prevents that, so the start value is normally
        // kept.
        if (data == null) {
            value = index + -value
        }
        while (true) {
            index++
            bytes[pos] = value.toByte()
            // Callers pass b = 0, so length is 1 and last is 0. The first stored byte ends the
            // loop without reading stringData.
            if (pos == last) {
                objArr[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            pos++
            value += -data!![index]
        }
    }

    // Decodes an obfuscated string through reflectively loaded cipher steps.
    private fun decryptString(i: Int, c: Char, str3: String, str2: String, str: String, objArr: Array<Any?>) {
        val charArray = str.toCharArray()
        val charArray2 = str2.toCharArray()
        // stateA stays even across calls. For example it starts at 0, then becomes (87 + 121) %
        // 128 = 80 after the first call. So sumA is always odd and this throwing branch is
        // skipped.
        val sumA = stateA + 59
        stateB = sumA % 128
        if (sumA % 2 == 0) {
            str3.toCharArray()
            throw NullPointerException()
        }
        val charArray3 = str3.toCharArray()
        val ip = CipherState()
        val length = charArray.size
        val keyChars = CharArray(length)
        val length2 = charArray3.size
        val tableChars = CharArray(length2)
        System.arraycopy(charArray, 0, keyChars, 0, length)
        System.arraycopy(charArray3, 0, tableChars, 0, length2)
        // The caller's c and i alter the first key char and the third table char before the loop
        // starts.
        keyChars[0] = (keyChars[0].code xor c.code).toChar()
        tableChars[2] = (tableChars[2].code + i).toChar()
        val length3 = charArray2.size
        val result = CharArray(length3)
        ip.index = 0
        val sumB = stateA + 87
        stateB = sumB % 128
        while (ip.index < length3) {
            try {
                // Methods are fetched from the shared cache by fixed keys. Only a missing entry
                // triggers class loading and name decoding, and the result is stored for reuse.
                val values = ReflectionCache.values
                var indexMethod = values[-1733323225]
                if (indexMethod == null) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ReflectionCache.loadClass(
                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 1766,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 52,
                        (android.os.Process.myPid() shr 22).toChar()
                    ) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeStringLiteral(b.toInt(), b1, b1.toShort(), name)
                    indexMethod = cls.getMethod(name[0] as String, Any::class.java)
                    values[-1733323225] = indexMethod
                }
                // Two indices come from the CipherState. intValue picks the table char and
                // intValue1 picks the key and table slots to overwrite.
                val intValue = (indexMethod as Method).invoke(null, ip) as Int

                var swapIndexMethod = values[351683580]
                if (swapIndexMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        1976 - (KeyEvent.getMaxKeyCode() shr 16),
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 35,
                        (58425 - Color.red(0)).toChar()
                    ) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeStringLiteral(b.toInt(), b1, (b1 + 5).toShort(), name)
                    swapIndexMethod = cls.getMethod(name[0] as String, Any::class.java)
                    values[351683580] = swapIndexMethod
                }
                val intValue1 = (swapIndexMethod as Method).invoke(null, ip) as Int

                // The update call receives ip, the key char at ip.index % 4 scaled by 32718, and
                // the table char at intValue.
                val mixed = keyChars[ip.index % 4].code * 32718
                val tableChar = tableChars[intValue]
                var updateMethod = values[1203819248]
                if (updateMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        View.resolveSizeAndState(0, 0, 0) + 1726,
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 41,
                        (27415 - TextUtils.indexOf("", '0')).toChar()
                    ) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeStringLiteral(b.toInt(), b1, (b1.toInt() or 7).toShort(), name)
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
                        174 - TextUtils.lastIndexOf("", '0'),
                        35 - KeyEvent.getModifierMetaStateMask().toByte(),
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                    ) as Class<*>
                    charMethod = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values[-439014654] = charMethod
                }
                // The Char returned here replaces tableChars[intValue1]. keyChars[intValue1] then
                // takes ip.nextKeyChar, and both changes carry into the next iteration.
                val charValue = (charMethod as Method).invoke(null, mixed2, tableChar2.code) as Char

                tableChars[intValue1] = charValue
                keyChars[intValue1] = ip.nextKeyChar
                val pos = ip.index
                val dataChar = charArray2[pos]
                // The output char is the refreshed key char XOR the data char XOR the combined
                // key-field mask, truncated to a Char.
                result[pos] = ((keyChars[intValue1].code xor dataChar.code).toLong()
                        xor (keyLong xor 0x5eeba1885aae9ad8L)
                        xor (keyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                        xor (keyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong())
                    .toInt().toChar()
                ip.index = pos + 1
            } catch (e: Throwable) {
                // Reflective calls surface target failures wrapped, so the cause is rethrown when
                // present and the original exception otherwise.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
        val text = String(result)
        // The counter update keeps stateA even for the next call, since (odd stateB + 121) % 128
        // is even.
        val sumC = stateB + 121
        stateA = sumC % 128
        objArr[0] = text
    }

    /**
     * Called only from init, before the counter check runs.
     */
    private fun initKeys() {
        keyLong = 6839738066101246680
        keyChar = '\u49d7'
        keyInt = 1521392344
    }

    override fun invoke(): Any {
        // stateC is only assigned in init, where it becomes 76. So i is 76 + 119 = 195, which is
        // odd, and the created contract is returned.
        val i = stateC + 119
        stateD = i % 128
        if (i % 2 != 0) {
            return createEvent()
        }
        createEvent()
        throw NullPointerException()
    }

    fun createEvent(): ServiceContract {
        // If the locator has no ServiceDependency, the decoded text is appended to the class's
        // simple name and thrown as NotImplementedError.
        val dependency = ServiceLocator.get(ServiceDependency::class)
        if (dependency != null) {
            return ServiceContractImpl(dependency as ServiceDependency)
        }
        val simpleName = ServiceDependency::class.simpleName
        val i = ViewConfiguration.getTapTimeout() shr 16
        val c = (39922 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar()
        val message = arrayOfNulls<Any>(1)
        // The table argument has four chars, so index 2 exists for the table adjustment in
        // decryptString.
        decryptString(i, c, "\u0000\u0000\u0000\u0000", "", "", message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }
}

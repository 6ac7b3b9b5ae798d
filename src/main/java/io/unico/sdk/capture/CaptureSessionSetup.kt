/*
 * Prepares a capture session. Construction queues one ServiceModule that registers factories,
 * singletons and one named singleton in ServiceRegistry, including the given context, and then
 * loads the module list. execute() delegates to the provider resolved lazily for
 * NextFocusRightKey. The companion decodes NAME when the class is initialized, and the module
 * decodes the named singleton's name, both through decoder. decoder slices the character table and
 * passes the slice through reflectively found char mappings, a rotation, a reversal and a
 * subtraction.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureSessionSetup(context: Context) {
    private val nextFocusRightIdProvider: NextFocusRightKey by lazy(NextFocusRightIdProvider)

    init {
        // The registrations are wrapped in a ServiceModule lambda rather than run directly; only
        // the module is handed to loadModules below.
        val loaders = mutableListOf(ServiceModule {
            ServiceRegistry.register(Context::class, ContextSupplier(context))
            ServiceRegistry.register(SaveStateKey::class, SaveStateFactory)
            ServiceRegistry.register(IsPressedKey::class, ContextWrapperFactory())
            ServiceRegistry.register(WillNotCacheKey::class, DrawingCacheFactory())
            ServiceRegistry.register(NextFocusRightKey::class, SessionProvider)
            ServiceRegistry.register(ReceiveContentKey::class, ReceiveContentFactory())
            ServiceRegistry.register(AutofillKey::class, CaptureProviderAdapterFactory)
            ServiceRegistry.registerSingleton(GestureExclusionKey::class, EmptyExclusionRectsFactory)
            ServiceRegistry.registerSingleton(PreImeKey::class, CaptureDispatcherFactory())
            ServiceRegistry.register(BitmapKey::class, EmptyBitmapFactory)
            ServiceRegistry.registerSingleton(NestedAccessibilityKey::class, CameraSessionBuilder)
            // decoder delivers its result through out[0] rather than a return value, so the cast
            // to String relies on decoder having stored one.
            val out = arrayOfNulls<Any>(1)
            decoder("", intArrayOf(), false, out)
            val name = (out[0] as String).intern()
            ServiceRegistry.registerNamedSingleton(name, InsetsKey::class, ProgressFactory)
        })
        ServiceRegistry.loadModules(loaders)
    }

    /**
     * The provider is created on the first execute(), after init has loaded the modules.
     */
    suspend fun execute(): SessionResult = nextFocusRightIdProvider.execute()

    companion object {
        private var nameTable: ByteArray? = byteArrayOf()
        private var charTable: CharArray? = charArrayOf()

        @JvmField
        val NAME: String

        // NAME is decoded once, when the companion is initialized, before any instance exists.
        init {
            val out = arrayOfNulls<Any>(1)
            decoder("", intArrayOf(), false, out)
            NAME = (out[0] as String).intern()
        }

        // Looks up a method through the shared reflection cache and invokes it statically;
        // failures are rethrown as their cause when one exists.
        private fun invokeCached(id: Int, locate: () -> Method, vararg args: Any?): Any? {
            try {
                val values = ReflectionCache.values
                var method = values[id]
                if (method == null) {
                    method = locate()
                    values[id] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string from the character table into out[0].
        private fun decoder(pattern: String?, key: IntArray, reverse: Boolean, out: Array<Any?>) {
            // key must have at least four entries, read below as start, length, subtraction amount
            // and rotation offset; pattern, when given, selects for each position which char
            // mapping is used.
            val bytes = pattern?.toByteArray(charset(""))
            val pos = CipherState()
            val start = key[0]
            val length = key[1]
            val repeat = key[2]
            val offset = key[3]
            var table = charTable
            // When charTable is set, each of its chars is remapped through the int method cached
            // under 183929420 into a new array, so charTable itself is left as it is.
            if (table != null) {
                val shadow = CharArray(table.size)
                for (j in table.indices) {
                    shadow[j] = invokeCached(183929420, {
                        (ReflectionCache.loadClass(
                            AndroidCharacter.getMirror('0').code + 1000,
                            (KeyEvent.getMaxKeyCode() shr 16) + 60,
                            (TextUtils.indexOf("", "", 0, 0) + 7349).toChar()
                        ) as Class<*>).getMethod(decodeName(0, 0, 2), Int::class.javaPrimitiveType)
                    }, table[j].code) as Char
                }
                table = shadow
            }
            var slice = CharArray(length)
            // Copies length chars starting at key[0]; start plus length must stay within the table
            // or arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(table, start, slice, 0, length)
            if (bytes != null) {
                val shadow = CharArray(length)
                pos.position = 0
                var previous = '\u0000'
                while (pos.position < length) {
                    val index = pos.position
                    if (bytes[index].toInt() == 1) {
                        shadow[index] = invokeCached(-1886657437, {
                            (ReflectionCache.loadClass(
                                963 - ExpandableListView.getPackedPositionType(0L),
                                43 - (ViewConfiguration.getTouchSlop() shr 8),
                                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                            ) as Class<*>).getMethod(
                                decodeName(0, 0, 1),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        }, slice[index].code, previous.code) as Char
                    } else {
                        shadow[index] = invokeCached(1583391445, {
                            (ReflectionCache.loadClass(
                                Color.argb(0, 0, 0, 0) + 2970,
                                43 - TextUtils.getOffsetBefore("", 0),
                                (ViewConfiguration.getTapTimeout() shr 16).toChar()
                            ) as Class<*>).getMethod(
                                decodeName(0, 0, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        }, slice[index].code, previous.code) as Char
                    }
                    previous = shadow[pos.position]
                    // This call is what moves pos.position forward in this loop, which has no
                    // increment of its own.
                    invokeCached(-1833498568, {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        (ReflectionCache.loadClass(
                            142 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                            View.getDefaultSize(0, 0) + 34,
                            (-1 - TextUtils.indexOf("", '0')).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }, pos, pos)
                }
                slice = shadow
            }
            // Rotates left by offset: with length 4 and offset 1, "wxyz" becomes "xyzw".
            if (offset > 0) {
                val temp = CharArray(length)
                System.arraycopy(slice, 0, temp, 0, length)
                val seg = offset
                val head = length - seg
                System.arraycopy(temp, 0, slice, head, seg)
                System.arraycopy(temp, seg, slice, 0, head)
            }
            if (reverse) {
                val reversed = CharArray(length)
                pos.position = 0
                while (pos.position < length) {
                    reversed[pos.position] = slice[length - pos.position - 1]
                    pos.position++
                }
                slice = reversed
            }
            // key[2] acts both as the condition and as the amount subtracted from every char, so a
            // value of 3 turns 'd' into 'a'.
            if (repeat > 0) {
                pos.position = 0
                while (pos.position < length) {
                    slice[pos.position] = slice[pos.position] - key[2]
                    pos.position++
                }
            }
            out[0] = String(slice)
        }

        // Builds a method name from the byte table.
        private fun decodeName(indexSeed: Short, lengthSeed: Byte, base: Int): String {
            // The first byte is base + 108, and each next one adds nameTable[index], with index
            // starting at 4 - indexSeed * 4. The name has 1 - lengthSeed * 4 chars, so lengthSeed
            // 0 gives one char and reads no table entry. When nameTable is null, the first byte
            // becomes length + index instead.
            var value = base + 108
            val table = nameTable
            var index = 4 - indexSeed * 4
            val length = 1 - lengthSeed * 4
            val bytes = ByteArray(length)
            var pos = 0
            if (table == null) {
                value = length + index
                index++
            }
            while (true) {
                val next = pos + 1
                bytes[pos] = value.toByte()
                if (next == length) {
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value += table!![index]
                index++
                pos = next
            }
        }
    }
}

/*
 * Keeps a process-wide registry that maps a Kotlin class, or a class paired with a name, to either
 * a lazily built shared instance or a factory run on every lookup. Registration writes the scope
 * map and the instance or factory map together. Resolution reads the scope first to choose which
 * map to consult, so a type resolves only after some register call. Modules add their entries
 * through inject or injectAll, which must therefore run before any resolve of the types they
 * supply.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.reflect.KClass

object ServiceLocator {

    /**
     * Deltas that decodeName adds one after another to build method names; nothing else reads
     * them.
     */
    private val nameBytes: ByteArray? = byteArrayOf()
    /**
     * Its low four bits seed the name decoding for the second reflective lookup in decryptString.
     */
    private val nameKey = 98
    /**
     * Source characters for decryptString; each is mapped through a reflective one-argument method
     * before a slice is copied out.
     */
    private var cipherTable: CharArray? = charArrayOf()

    /**
     * Keyed by class and name; each Lazy runs its block on the first value read and returns that
     * same object afterwards.
     */
    @JvmField
    var namedSingletons: MutableMap<Pair<KClass<*>, String>, Lazy<Any>> = mutableMapOf()

    @JvmField
    var singletons: MutableMap<KClass<*>, Lazy<Any>> = mutableMapOf()

    @JvmField
    var namedFactories: MutableMap<Pair<KClass<*>, String>, () -> Any> = mutableMapOf()

    /**
     * Factories here are invoked anew on every resolve whose scope is FACTORY.
     */
    @JvmField
    var factories: MutableMap<KClass<*>, () -> Any> = mutableMapOf()

    // Scope under which each named type was registered
    @JvmField
    var namedScopes: MutableMap<Pair<KClass<*>, String>, InstanceScope> = mutableMapOf()

    // Scope under which each type was registered
    @JvmField
    var scopes: MutableMap<KClass<*>, InstanceScope> = mutableMapOf()

    @JvmStatic
    fun <T : Any> registerSingleton(type: KClass<T>, instanceBlock: () -> T) {
        // The first registration wins. The check looks only at singletons, so a type earlier
        // registered as a factory has its scope switched to SINGLETON.
        if (!singletons.containsKey(type)) {
            scopes[type] = InstanceScope.SINGLETON
            singletons[type] = lazy { instanceBlock() }
        }
    }

    @JvmStatic
    fun <T : Any> register(
        type: KClass<T>,
        factory: () -> T
    ) {
        // Unlike registerSingleton this replaces any earlier entry, and the fresh Lazy means the
        // next resolve builds a new instance even if the old one was already created.
        scopes[type] = InstanceScope.SINGLETON
        singletons[type] = lazy { factory() }
    }

    /**
     * Delegates to injectAll, so modules inject in list order.
     */
    @JvmStatic
    fun loadModules(factories: List<InjectionModule>) = injectAll(factories)

    @JvmStatic
    fun inject(module: InjectionModule) {
        module.inject()
    }

    @JvmStatic
    fun <T : Any> registerFactory(type: KClass<T>, instanceBlock: () -> T) {
        // The first registration wins; a type already registered as a singleton gets its scope
        // switched to FACTORY.
        if (!factories.containsKey(type)) {
            scopes[type] = InstanceScope.FACTORY
            factories[type] = instanceBlock
        }
    }

    @JvmStatic
    fun <T : Any> resolve(type: KClass<T>): Any? {
        // The recorded scope picks the map. After registerFactory(A::class) { A() }, two resolve
        // calls give two distinct objects; after registerSingleton they give the same one. A scope
        // without a matching map entry yields null.
        return when (scopes[type]) {
            InstanceScope.FACTORY -> factories[type]?.invoke()
            InstanceScope.SINGLETON -> singletons[type]?.value
            else -> {
                // A type never registered reaches this branch, and the call fails instead of
                // returning null.
                val simpleName = type.simpleName
                val message = arrayOfNulls<Any>(1)
                decryptString("", intArrayOf(), true, message)
                throw NotImplementedError(simpleName + (message[0] as String).intern())
            }
        }
    }

    /** The registered instance of [T], named by its type argument (LocationRepositoryFactory, LocationUseCaseFactory). */
    inline fun <reified T : Any> resolve(): T? = resolve(T::class) as T?

    /** The registered instance of [kClass], or null where none is registered. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(kClass: KClass<T>): T? = if (scopes.containsKey(kClass)) resolve(kClass) as T? else null

    @JvmStatic
    fun <T : Any> resolveNamed(type: KClass<T>, name: String): Any? {
        // The key is the exact class and name pair, so the same class under another name is a
        // separate entry, and unnamed registrations are not visible here.
        return when (namedScopes[type to name]) {
            InstanceScope.FACTORY -> namedFactories[type to name]?.invoke()
            InstanceScope.SINGLETON -> namedSingletons[type to name]?.value
            else -> {
                val simpleName = type.simpleName
                val message = arrayOfNulls<Any>(1)
                decryptString("", intArrayOf(), true, message)
                throw NotImplementedError(simpleName + (message[0] as String).intern())
            }
        }
    }

    @JvmStatic
    fun <T : Any> registerNamedSingleton(name: String, type: KClass<T>, instanceBlock: () -> T) {
        // The first registration for this pair wins; later calls leave it untouched.
        if (!namedSingletons.containsKey(type to name)) {
            namedScopes[type to name] = InstanceScope.SINGLETON
            namedSingletons[type to name] = lazy { instanceBlock() }
        }
    }

    @JvmStatic
    fun injectAll(modules: List<InjectionModule>) {
        // An exception thrown by one module stops the modules after it from injecting.
        modules.forEach { it.inject() }
    }

    @JvmStatic
    fun <T : Any> registerNamedFactory(name: String, type: KClass<T>, instanceBlock: () -> T) {
        // The first registration wins; a pair already registered as a singleton gets its scope
        // switched to FACTORY.
        if (!namedFactories.containsKey(type to name)) {
            namedScopes[type to name] = InstanceScope.FACTORY
            namedFactories[type to name] = instanceBlock
        }
    }

    // Builds a string from the cipher table, transforming each character through reflectively resolved methods
    private fun decryptString(data: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
        // ISO_8859_1 gives one byte per character, and each byte selects which of two transforms
        // applies at that position.
        val bytes = data?.toByteArray(Charsets.ISO_8859_1)
        val state = CipherState()
        // params must hold, in order, the slice start and length in the table, a subtraction
        // amount and a rotation count.
        val start = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = cipherTable
        if (table != null) {
            val decodedTable = CharArray(table.size)
            // Each table character goes through a static one-int method found by reflection. It is
            // cached under a fixed key, so the lookup runs once per process.
            for (i in table.indices) {
                decodedTable[i] = try {
                    val cache = ReflectionCache.values
                    var method = cache[183929420]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 1049,
                            60 - View.combineMeasuredStates(0, 0),
                            ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 7349).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val offset = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), offset, (offset + 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[183929420] = method
                    }
                    (method as Method).invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective call's wrapper, so the callee's own exception
                    // propagates.
                    throw e.cause ?: e
                }
            }
            table = decodedTable
        }
        var result = CharArray(length)
        // start plus length must lie within the table, or the copy throws.
        System.arraycopy(table, start, result, 0, length)
        if (bytes != null) {
            val decoded = CharArray(length)
            var previous = '\u0000'
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val current = result[index]
                if (bytes[index] != 1.toByte()) {
                    decoded[index] = try {
                        val cache = ReflectionCache.values
                        var method = cache[1583391445]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(
                                View.MeasureSpec.getSize(0) + 2970,
                                Color.green(0) + 43,
                                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1).toChar()
                            ) as Class<*>
                            val seed = (nameKey and 0xf).toByte()
                            val offset = (seed - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toInt(), offset, (offset + 1).toByte(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[1583391445] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    decoded[index] = try {
                        val cache = ReflectionCache.values
                        var method = cache[-1886657437]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val owner = ReflectionCache.loadClass(
                                963 - TextUtils.getTrimmedLength(""),
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 42,
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                            ) as Class<*>
                            val seed: Byte = 1
                            val offset = (-seed).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toInt(), offset, (offset + 1).toByte(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1886657437] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The decoded value, not the raw one, feeds the next step of the chain.
                previous = decoded[state.index]
                // advances state.index
                try {
                    // The loop relies on this call to move state.index forward; it receives the
                    // state object as both arguments.
                    val cache = ReflectionCache.values
                    var method = cache[-1833498568]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            141 - View.getDefaultSize(0, 0),
                            34 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1833498568] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = decoded
        }
        // Rotates left by rotation places: for length 5 and rotation 2, "abcde" becomes "cdeab".
        // rotation must not exceed length.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, result, split, rotation)
            System.arraycopy(copy, rotation, result, 0, split)
        }
        // Reverses the whole result after any rotation, so the order of these steps matters.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                state.index++
            }
            result = reversed
        }
        // Subtracts the shift from every character code, after rotation and reversal; with shift
        // 3, 'd' becomes 'a'.
        if (shift > 0) {
            state.index = 0
            while (state.index < length) {
                result[state.index] = result[state.index] - params[2]
                state.index++
            }
        }
        // The caller reads the string back from out[0].
        out[0] = String(result)
    }

    /**
     * Builds a string of halfLength * 2 + 1 characters. It starts from 110 - seed and then adds
     * the nameBytes entries one by one from index offset + 5. With seed 0, offset -1 and
     * halfLength 0, the length is 1, so it writes the starting value once and never reads
     * nameBytes.
     */
    private fun decodeName(seed: Int, offset: Byte, halfLength: Byte, out: Array<Any?>) {
        var value = 110 - seed
        var position = offset + 4
        val length = halfLength * 2 + 1
        val source = nameBytes
        val decoded = ByteArray(length)
        var index = -1
        val last = length - 1
        // Without a source table the starting value becomes position + last instead of the
        // seed-based value.
        if (source == null) {
            value = position + last
            index = -1
        }
        while (true) {
            index++
            decoded[index] = value.toByte()
            // The loop ends only after the last slot has been written.
            if (index == last) {
                // each byte becomes an unsigned Latin-1 character
                out[0] = String(CharArray(length) { (decoded[it].toInt() and 0xff).toChar() })
                return
            }
            // The position is advanced before the read, so the first delta comes from offset + 5,
            // not offset + 4.
            position++
            value += source!![position]
        }
    }
}

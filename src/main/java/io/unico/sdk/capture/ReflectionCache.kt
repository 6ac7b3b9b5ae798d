package io.unico.sdk.capture

/**
 * The runtime behind the code's hidden class names and reflective calls.
 *
 * Callers keep the methods and constructors they resolve in [values] under an int key, and look a
 * class up by the (offset, length, key) of its encoded name in the hidden name table.
 */
object ReflectionCache {

    /** Resolved methods, constructors and fields, under the callers' int keys. */
    @JvmField
    val values: MutableMap<Int, Any> = HashMap()

    /**
     * The class whose encoded name stands at [offset] with [length] chars under [key].
     * The name table of this build holds no entries, so the lookup fails with
     * [ClassNotFoundException], which the callers' catch blocks pass on.
     */
    @JvmStatic
    fun loadClass(offset: Int, length: Int, key: Char): Any = lookup(offset, length, key.code)

    @JvmStatic
    fun loadClass(offset: Int, key: Char, length: Int): Any = lookup(offset, length, key.code)

    @JvmStatic
    fun loadClass(key: Char, offset: Int, length: Int): Any = lookup(offset, length, key.code)

    @JvmStatic
    fun loadClass(offset: Int, length: Int, key: Int): Any = lookup(offset, length, key)

    private fun lookup(offset: Int, length: Int, key: Int): Any =
        throw ClassNotFoundException("no hidden class at $offset+$length/$key")
}

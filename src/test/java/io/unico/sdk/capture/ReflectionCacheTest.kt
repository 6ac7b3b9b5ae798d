package io.unico.sdk.capture

import java.lang.reflect.Method
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class ReflectionCacheTest {

    // A caller's lookup as the code writes it: cache miss, class lookup, rethrow of the cause.
    private fun cachedMethod(key: Int): Method = try {
        var method = ReflectionCache.values[key]
        if (method == null) {
            method = (ReflectionCache.loadClass(1347, 37, 32642.toChar()) as Class<*>).getMethod("")
            ReflectionCache.values[key] = method
        }
        method as Method
    } catch (th: Throwable) {
        throw th.cause ?: th
    }

    @Test
    fun hiddenClassThatCannotBeFoundFailsAsMissingClassAndCachesNothing() {
        assertThrows(ClassNotFoundException::class.java) { cachedMethod(-1704588320) }
        assertThrows(ClassNotFoundException::class.java) {
            ReflectionCache.loadClass(2211, 6494.toChar(), 35)
        }
        assertFalse(ReflectionCache.values.containsKey(-1704588320))
    }
}

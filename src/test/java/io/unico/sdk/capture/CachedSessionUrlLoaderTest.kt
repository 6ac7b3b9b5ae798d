package io.unico.sdk.capture

import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The session for a custom URL: the stored one where the camera allows it again, else fetched (a fetch finding none is stored nowhere); without one, fetched. */
// No file in the tree builds a CachedSessionUrlLoader, so the test builds it; a fetched session stops at hidden strings.
class CachedSessionUrlLoaderTest {
    private val calls = mutableSetOf<String>()

    private inline fun <reified T> stub(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    private fun load(url: String, stored: SessionURL?, reuse: Boolean): LoadResult<SessionURL>? {
        val store = object : SessionStore {
            override fun current() = stored
            override fun save(session: SessionURL) { calls += "save" }
        }
        val loader = CachedSessionUrlLoader(stub { calls += it; null }, store, stub { calls += it; reuse }, { calls += "update" })
        return runBlocking { loader.load(url) }
    }

    @Test
    fun aStoredSessionIsReusedOnlyWhereTheCameraAllowsIt() {
        val stored = stub<SessionURL> { null }
        assertSame(stored, (load("https://custom", stored, reuse = true) as LoadResult.Success).value())
        assertEquals(setOf("shouldReuseSession"), calls)
        calls.clear()
        assertNull(load("https://custom", stored, reuse = false))
        assertEquals(setOf("shouldReuseSession", "fetch"), calls)
        calls.clear()
        assertNull(load("https://custom", null, reuse = true))
        assertEquals(setOf("fetch"), calls)
        calls.clear()
        assertNull(load("", stored, reuse = true)) // no custom URL: always fetched
        assertEquals(setOf("fetch"), calls)
    }
}

/*
 * Runs ListCollector.handle over three in-memory stores, one of which already holds an item list,
 * and checks what each holds under the ITEMS key afterwards.
 */
package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// No file in the tree builds a ListCollector or its stores, so the test builds them.
@RunWith(RobolectricTestRunner::class)
class ListCollectorTest {
    /**
     * A map-backed Store that exposes its values, so the test can read what the collector put.
     */
    private class MapStore : Store {
        val values = mutableMapOf<String, Any?>()
        override fun <T> put(key: String, value: T) { values[key] = value }
        @Suppress("UNCHECKED_CAST")
        override fun <T> get(key: String): T? = values[key] as T?
    }

    @Test
    fun eachStoreKeepsItsOwnItems() {
        val old = object : CollectedItem {}
        val item = object : CollectedItem {}
        // The first store starts with a list holding old; the other two start empty.
        val stores = listOf(MapStore().apply { put(StoreKey.ITEMS.key(), mutableListOf<Any?>(old)) }, MapStore(), MapStore())
        ListCollector(object : StoreProvider { override fun stores() = stores }).handle(item)
        // The new item is appended after the existing one, and each empty store gets a new
        // one-item list.
        assertEquals(listOf(old, item), stores[0].values[StoreKey.ITEMS.key()])
        assertEquals(listOf(item), stores[1].values[StoreKey.ITEMS.key()])
        assertEquals(listOf(item), stores[2].values[StoreKey.ITEMS.key()])
    }
}

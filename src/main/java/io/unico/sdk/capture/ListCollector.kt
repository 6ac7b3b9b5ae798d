/*
 * Adds each CollectedItem to every store's ITEMS list, creating one where absent; other values
 * return null.
 */
package io.unico.sdk.capture

class ListCollector(private val storeProvider: StoreProvider) : ItemHandler {
    private var lists: MutableList<Any?> = mutableListOf()

    @Suppress("UNCHECKED_CAST")
    override fun handle(value: Any?): Boolean? {
        val element = value as? CollectedItem ?: return null

        storeProvider.stores().forEach {
            val existing = it.get(StoreKey.ITEMS.key()) as MutableList<Any?>?
            if (existing == null) {
                lists = mutableListOf(element)
            } else {
                // Existing lists grow in place; lists keeps whichever list the last store
                // received.
                lists = existing
                existing.add(element)
            }
            it.put(StoreKey.ITEMS.key(), lists)
        }

        return true
    }
}

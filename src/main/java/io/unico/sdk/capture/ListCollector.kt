package io.unico.sdk.capture

class ListCollector(private val consumers: StoreProvider) : ItemHandler {
    private var lists: MutableList<Any?> = mutableListOf()

    @Suppress("UNCHECKED_CAST")
    override fun handle(value: Any?): Boolean? {
        val element = value as CollectedItem? ?: return null

        consumers.stores().forEach {
            val existing = it.get(StoreKey.ITEMS.key()) as MutableList<Any?>?
            if (existing == null) {
                lists.add(element)
            } else {
                lists = existing
                existing.add(element)
            }
            it.put(StoreKey.ITEMS.key(), lists)
        }

        return true
    }
}

/*
 * Keeps keys in an item store; load drops null items but returns a null list as null.
 */
package io.unico.sdk.capture

class ItemStoreKeysRepository(
    private val itemStore: ItemStore
) : KeysRepository {
    override fun load(): List<String>? = itemStore.readItems()?.filterNotNull()

    override fun save(keys: List<String>) {
        itemStore.saveItems(keys)
    }
}

package io.unico.sdk.capture

class ItemStoreKeysRepository(
    private val redundantCaptures: ItemStore
) : KeysRepository {
    override fun load(): List<String>? = redundantCaptures.readItems()?.filterNotNull()

    override fun save(keys: List<String>) {
        redundantCaptures.saveItems(keys)
    }
}

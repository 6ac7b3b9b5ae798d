package io.unico.sdk.capture

class ItemStoreKeysRepository(
    private val redundantCaptures: ItemStore
) : KeysRepository {
    override fun load(): List<String>? = redundantCaptures.read()

    override fun save(keys: List<String>) {
        redundantCaptures.write(keys)
    }
}

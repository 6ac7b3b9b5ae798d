package io.unico.sdk.capture

/** Reads a stored value by its [StorageKey], null where none is stored (RemoteRepositoryImpl's store; ValueStore is the get/put store). */
fun interface StorageReader {
    fun read(key: StorageKey): String?
}

package io.unico.sdk.capture

/** Stores values under a key and finds them again ([CaptureEntryStore] is one; another interface than [EntryStore]). */
interface CaptureKeyedStore {
    fun add(key: String, value: Any)

    fun <T> find(key: String): T?
}

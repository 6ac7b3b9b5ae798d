package io.unico.sdk.capture

/** Hands on the key-value stores a collector (ListCollector) keeps its items in. */
interface StoreProvider {
    fun stores(): List<Store>
}

package io.unico.sdk.capture

/** The keys items are kept under in a [Store]. */
enum class StoreKey {
    ITEMS;

    fun key(): String = name
}

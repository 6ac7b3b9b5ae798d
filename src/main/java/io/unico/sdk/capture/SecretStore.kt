package io.unico.sdk.capture

/** Keeps secrets; [read] gives the one stored under an entry, or null. */
fun interface SecretStore {
    fun read(entry: StoreEntry): String?
}

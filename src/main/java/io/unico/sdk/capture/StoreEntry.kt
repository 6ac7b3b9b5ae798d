package io.unico.sdk.capture

/** The stored entry a [SecretStore] reads: its key and kind. */
class StoreEntry(val key: String, val kind: EntryKind)

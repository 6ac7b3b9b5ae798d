package io.unico.sdk.capture

/** Which of a key's stored entries to read. */
enum class EntryKind {
    PRIMARY
}

package io.unico.sdk.capture

/** The entries an EntryForwarder goes through. */
interface Entries {
    /** One entry: its key and its value. */
    interface Entry {
        fun key(): String
        fun value(): Any?
    }
}

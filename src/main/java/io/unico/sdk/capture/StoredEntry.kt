package io.unico.sdk.capture

/** A pending entry as it was stored, handed to the submitter (PendingEntriesSubmitter). */
class StoredEntry(val value: String)

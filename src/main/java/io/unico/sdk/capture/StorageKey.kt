package io.unico.sdk.capture

/** A key of a stored value: its name and the store it is kept in (RemoteRepositoryImpl). */
data class StorageKey(val name: String, val type: StorageType)

package io.unico.sdk.capture

/** Which store a [StorageKey] names: the secure one or the default one (RemoteRepositoryImpl). */
enum class StorageType {
    SECURE,
    DEFAULT
}

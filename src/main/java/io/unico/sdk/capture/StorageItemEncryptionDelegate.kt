package io.unico.sdk.capture

/** The delegate a [setStorageItemEncryptionComponent] is built on, resolved from the [ServiceLocator]. */
interface StorageItemEncryptionDelegate

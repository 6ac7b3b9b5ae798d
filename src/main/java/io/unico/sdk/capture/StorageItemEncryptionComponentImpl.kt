package io.unico.sdk.capture

/** The [setStorageItemEncryptionComponent] over its [StorageItemEncryptionDelegate] (WallpaperProviderFactory). */
class StorageItemEncryptionComponentImpl(private val delegate: StorageItemEncryptionDelegate) : setStorageItemEncryptionComponent

package io.unico.sdk.capture

/** The storage-item encryption component WallpaperProviderFactory builds (registered under this type by CaptureDependencyModule). */
interface setStorageItemEncryptionComponent

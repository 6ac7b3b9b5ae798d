package io.unico.sdk.capture

object CaptureDependencyModule :
    DependencyModule {

    override fun registerDependencies() {
        removeFavoriteShortcuts.register(
            setWallpaperUrl::class, StringXorLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setWallpaperHomeShortcut::class, WallpaperLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setApplicationLocks::class, WallpaperUserLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            getApplicationLocks::class, StringDecryptAccessLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setBootLoaderLockState::class, WallpaperBroadcastLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setVersionName::class, SeedDecodeLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setIconLock::class, WallpaperSupplier.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setLockScreenMessage::class, WallpaperLambda2.INSTANCE
        )
        removeFavoriteShortcuts.register(
            getDefaultLockScreenMessage::class, BroadcastLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setStorageItemEncryptionComponent::class, WallpaperProviderFactory.INSTANCE
        )
        removeFavoriteShortcuts.register(
            getStorageItemEncryptionComponent::class, StringDecryptLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setCurrentWallpaper::class, BioListenerLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setTaskLockStatus::class, StickyBroadcastLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setBootLoaderActivityLockState::class, ServiceFactoryLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            getStopLockTask::class, ByteDecodeLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            isWallpaperHostUserType::class, TextDecodeLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setOneStep2Lock::class, NameDecodeLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setOneStep1Lock::class, PeekWallpaperLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setLockScreenDisabled::class, ClearWallpaperProvider.INSTANCE
        )
        removeFavoriteShortcuts.register(
            setSmsGuardSendThreshold::class, CipherStringLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            getPassword::class, ChunkDecodeLambda.INSTANCE
        )
        removeFavoriteShortcuts.register(
            isBootLoaderLockStateEnable::class, PeekWallpaperProvider.INSTANCE
        )
    }

}

package io.unico.sdk.capture

object CaptureDependencyModule :
    DependencyModule {

    override fun registerDependencies() {
        ServiceLocator.register(
            setWallpaperUrl::class, StringXorLambda.INSTANCE
        )
        ServiceLocator.register(
            setWallpaperHomeShortcut::class, WallpaperLambda.INSTANCE
        )
        ServiceLocator.register(
            setApplicationLocks::class, UserProviderFactory.INSTANCE
        )
        ServiceLocator.register(
            getApplicationLocks::class, StringDecryptAccessLambda.INSTANCE
        )
        ServiceLocator.register(
            setBootLoaderLockState::class, BroadcastProviderFactory.INSTANCE
        )
        ServiceLocator.register(
            setVersionName::class, SeedDecodeLambda.INSTANCE
        )
        ServiceLocator.register(
            setIconLock::class, WallpaperSupplier.INSTANCE
        )
        ServiceLocator.register(
            setLockScreenMessage::class, WallpaperLambda2.INSTANCE
        )
        ServiceLocator.register(
            getDefaultLockScreenMessage::class, BroadcastLambda.INSTANCE
        )
        ServiceLocator.register(
            setStorageItemEncryptionComponent::class, WallpaperProviderFactory.INSTANCE
        )
        ServiceLocator.register(
            getStorageItemEncryptionComponent::class, StringDecryptLambda.INSTANCE
        )
        ServiceLocator.register(
            setCurrentWallpaper::class, DefaultCaptureDependencyFactory.INSTANCE
        )
        ServiceLocator.register(
            setTaskLockStatus::class, StickyBroadcastLambda.INSTANCE
        )
        ServiceLocator.register(
            setBootLoaderActivityLockState::class, ServiceFactoryLambda.INSTANCE
        )
        ServiceLocator.register(
            getStopLockTask::class, ByteDecodeLambda.INSTANCE
        )
        ServiceLocator.register(
            isWallpaperHostUserType::class, TextDecodeLambda.INSTANCE
        )
        ServiceLocator.register(
            setOneStep2Lock::class, NameDecodeLambda.INSTANCE
        )
        ServiceLocator.register(
            setOneStep1Lock::class, PeekWallpaperLambda.INSTANCE
        )
        ServiceLocator.register(
            setLockScreenDisabled::class, ComponentGatewayProvider.INSTANCE
        )
        ServiceLocator.register(
            setSmsGuardSendThreshold::class, CipherStringLambda.INSTANCE
        )
        ServiceLocator.register(
            getPassword::class, ChunkDecodeLambda.INSTANCE
        )
        ServiceLocator.register(
            isBootLoaderLockStateEnable::class, ComponentFacadeProvider.INSTANCE
        )
    }

}

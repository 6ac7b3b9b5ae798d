package io.unico.sdk.capture

/** The location use case SaveEnabledWrapperFactory builds: UnicoCheckLoader, over the module's LocationRepository. */
typealias LocationUseCase = UnicoCheckLoader

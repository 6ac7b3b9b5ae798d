package io.unico.sdk.capture

/** The location use case LocationUseCaseFactory builds: UnicoCheckLoader, over the module's LocationRepository. */
typealias LocationUseCase = UnicoCheckLoader

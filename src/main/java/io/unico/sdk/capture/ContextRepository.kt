package io.unico.sdk.capture

/** The context's repository, over its [ContextDataSource] (UnicoCheckLoaderloadSdkInjections19 hands it to the capture module). */
class ContextRepository(source: ContextDataSource)

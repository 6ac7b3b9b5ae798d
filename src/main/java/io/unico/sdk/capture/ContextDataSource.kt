package io.unico.sdk.capture

/** The context's data source, over the [ContextHolder] (UnicoCheckLoaderloadSdkInjections19 builds it). */
class ContextDataSource(holder: ContextHolder)

package io.unico.sdk.capture

/** The origin settings a loader injection is mapped from (UnicoCheckLoaderloadSdkInjections112). */
interface OriginSettings

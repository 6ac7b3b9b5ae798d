package io.unico.sdk.capture

/** The component contract CaptureModuleFactory16 builds. */
interface ComponentContract

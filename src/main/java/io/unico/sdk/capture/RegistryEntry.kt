package io.unico.sdk.capture

/** An entry a CaptureRegistry may contain. */
interface RegistryEntry

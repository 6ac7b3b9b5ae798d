package io.unico.sdk.capture

/** The capture's structure, which [CaptureStructureProvider] builds on the capture's dependencies. */
interface CaptureStructure

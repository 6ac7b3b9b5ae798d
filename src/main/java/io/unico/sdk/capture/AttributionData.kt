package io.unico.sdk.capture

/** The attribution source a CompositeEnvironmentValidator checks. */
interface AttributionData

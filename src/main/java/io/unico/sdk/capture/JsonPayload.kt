package io.unico.sdk.capture

/** A request body sent as JSON (ConfigurationRequest). */
interface JsonPayload

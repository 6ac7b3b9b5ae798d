package io.unico.sdk.capture

/** The registered source TouchablesServiceFactory hands to the [TouchablesService] it builds. */
interface TransformSource

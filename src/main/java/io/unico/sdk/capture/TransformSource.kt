package io.unico.sdk.capture

/** The registered source TouchablesRegistration hands to the [TouchablesService] it builds. */
interface TransformSource

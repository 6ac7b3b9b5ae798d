package io.unico.sdk.capture

/** The class this fully qualified name names (ComponentResolver's configured components). */
internal fun String.asClass(): Class<*> = Class.forName(this)

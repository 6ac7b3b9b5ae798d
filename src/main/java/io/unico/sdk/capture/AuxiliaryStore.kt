package io.unico.sdk.capture

/** A further store ValueStore is built on. */
interface AuxiliaryStore

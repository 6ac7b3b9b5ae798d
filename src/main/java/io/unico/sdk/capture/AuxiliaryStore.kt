package io.unico.sdk.capture

/** A further store [ValueStoreFacade] is built on. */
interface AuxiliaryStore

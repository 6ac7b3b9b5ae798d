package io.unico.sdk.capture

/** The store LazyAttributeMap and UnlockCanvasProvider find in the service locator. */
interface AttributeStore

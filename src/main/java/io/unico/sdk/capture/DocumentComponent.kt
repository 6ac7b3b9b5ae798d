package io.unico.sdk.capture

/** The document capture's component, registered with the service locator (DocumentSupplier). */
interface DocumentComponent

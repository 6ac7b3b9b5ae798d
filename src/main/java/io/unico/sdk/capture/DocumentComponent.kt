package io.unico.sdk.capture

/** The document capture's component, looked up in the service locator (DocumentSupplier). */
interface DocumentComponent

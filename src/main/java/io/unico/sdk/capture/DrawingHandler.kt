package io.unico.sdk.capture

/** The drawing the licence check draws with, registered with the service locator (DrawingSupplier). */
interface DrawingHandler

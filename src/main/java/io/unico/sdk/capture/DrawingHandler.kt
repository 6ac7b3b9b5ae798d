package io.unico.sdk.capture

/** The drawing the licence check draws with, looked up in the service locator (DrawingSupplier). */
interface DrawingHandler

package io.unico.sdk.capture

/** The main executor, as MainExecutorDispatcher hands it to the listeners. */
interface MainExecutorPayload

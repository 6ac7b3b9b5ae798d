package io.unico.sdk.capture

/** Writes a string value by key (ValueStoreFacade.dispatch); StringValueReader reads them. */
interface StringValueWriter {
    fun write(key: String, value: String)
}

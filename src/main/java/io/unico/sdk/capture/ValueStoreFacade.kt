/*
 * Forwards each call unchanged to one injected collaborator and keeps no state of its own: string
 * pairs go to the string writer or reader, typed values to the value writer or reader, and action
 * names to the lookup.
 */
package io.unico.sdk.capture

class ValueStoreFacade(
    private val stringLookup: StringLookup,
    private val stringWriter: StringValueWriter,
    private val stringReader: StringValueReader,
    private val auxiliaryStore: AuxiliaryStore,
    private val valueWriter: ValueWriter,
    private val valueReader: ValueReader
) {
    fun dispatch(key: String, value: String) {
        stringWriter.write(key, value)
    }

    fun get(key: String, value: String): String? = stringReader.read(key, value)

    fun setParams(key: String, value: Any) {
        valueWriter.put(key, value)
    }

    fun <T> get(key: String): T? = valueReader.read(key)

    fun action(action: String): String? = stringLookup.find(action)
}

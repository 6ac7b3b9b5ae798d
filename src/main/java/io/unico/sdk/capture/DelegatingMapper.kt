/*
 * Adapts MappingSource to InputMapper, casting untyped input to MappingInput and forwarding it
 * unchanged.
 */
package io.unico.sdk.capture

class DelegatingMapper(
    private val delegate: MappingSource
) : InputMapper {

    private fun invokeDelegate(input: MappingInput): Any {
        return this.delegate.map(input)
    }

    override fun map(input: Any?): Any? = invokeDelegate(input as MappingInput)
}

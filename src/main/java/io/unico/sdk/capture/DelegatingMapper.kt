package io.unico.sdk.capture

class DelegatingMapper(
    private val delegate: MappingSource
) : InputMapper {

    private fun invokeDelegate(delegate: MappingInput): Any {
        return this.delegate.map(delegate)
    }

    override fun map(p1: Any?): Any? = invokeDelegate(p1 as MappingInput)
}

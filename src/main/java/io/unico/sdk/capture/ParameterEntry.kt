package io.unico.sdk.capture

/** One parameter to set in a [ParameterStore]. */
interface ParameterEntry {
    fun parameterKey(): ParameterKey
    fun value(): Any
}

package io.unico.sdk.capture

/** Collects the parameters of a capture (MapParameterStore). */
interface ParameterStore {
    fun collectParameters(): MutableMap<String, Any>
    fun setParameter(entry: ParameterEntry): Boolean
    fun reset(): Boolean
}

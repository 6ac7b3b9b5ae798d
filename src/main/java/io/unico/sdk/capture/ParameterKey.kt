package io.unico.sdk.capture

/** The keys a [ParameterStore] keeps its parameters under; GROUP_FLAG goes into the GROUP map. */
enum class ParameterKey {
    GROUP,
    GROUP_FLAG;

    fun keyName(): String = name
}

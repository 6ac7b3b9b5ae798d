/*
 * Keeps capture parameters in a flat map. GROUP_FLAG entries go into a nested map instead, and
 * collectParameters attaches that map under the GROUP key.
 */
package io.unico.sdk.capture

class MapParameterStore : ParameterStore {

    private var parameters = mutableMapOf<String, Any>()

    private var nestedParameters = mutableMapOf<String, Any>(
        ParameterKey.GROUP_FLAG.keyName() to false
    )

    /**
     * Returns the live flat map and puts the current nested map back into it on every call, so
     * callers see changes made later.
     */
    override fun collectParameters() = parameters.also {
        it[ParameterKey.GROUP.keyName()] = nestedParameters
    }

    override fun setParameter(entry: ParameterEntry): Boolean {
        when (entry.parameterKey()) {

            ParameterKey.GROUP_FLAG -> nestedParameters[entry.parameterKey().keyName()] = entry.value()

            else -> parameters[entry.parameterKey().keyName()] = entry.value()
        }
        return true
    }

    /**
     * Replaces both maps rather than clearing them, so maps handed out earlier keep their
     * contents; the nested map starts again with GROUP_FLAG false.
     */
    override fun reset() = true.also {
        parameters = mutableMapOf()
        nestedParameters = mutableMapOf<String, Any>(
            ParameterKey.GROUP_FLAG.keyName() to false
        )
    }
}

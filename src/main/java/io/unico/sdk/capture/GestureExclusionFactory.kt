/*
 * Supplies a GestureExclusionSettings built with true through both invoke and create.
 */
package io.unico.sdk.capture

internal object GestureExclusionFactory : () -> Any {

    override fun invoke(): Any {
        return create()
    }

    fun create(): GestureExclusionSettings = run {
        GestureExclusionSettings(true)
    }
}

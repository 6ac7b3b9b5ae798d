/*
 * Supplies EffectsState.Default instances; invoking the object as a function or calling create
 * returns a new one each time.
 */
package io.unico.sdk.capture

internal object EffectsStateFactory : () -> EffectsState {

    override fun invoke() = create()

    fun create(): EffectsState = EffectsState.Default()
}

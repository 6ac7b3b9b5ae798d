/*
 * A sealed hierarchy whose only state is Default, which carries no data.
 */
package io.unico.sdk.capture

sealed class EffectsState {

    class Default : EffectsState()
}

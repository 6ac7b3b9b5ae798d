/*
 * Supplies a new SaveState per call; invoke delegates to create.
 */
package io.unico.sdk.capture

internal object SaveStateFactory : () -> SaveState {
    override fun invoke(): SaveState {
        return create()
    }

    fun create(): SaveState {
        return SaveState()
    }
}

package io.unico.sdk.capture

/** Gives the current [SoundState] (SoundEffectStateMapper maps it). */
interface SoundSource {
    fun state(): SoundState
}

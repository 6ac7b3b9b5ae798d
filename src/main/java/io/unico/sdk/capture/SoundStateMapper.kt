package io.unico.sdk.capture

/** Turns a sound state into the [SoundConfig] it is played with (SoundEffectStateMapper). */
interface SoundStateMapper {
    fun toConfig(): SoundConfig
}

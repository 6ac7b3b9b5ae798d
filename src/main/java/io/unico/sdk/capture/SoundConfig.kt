package io.unico.sdk.capture

/** What a sound effect is played with, as SoundEffectStateMapper builds it; the mapper leaves sixth, ninth and tenth unset. */
data class SoundConfig(
    val language: String,
    val videoUrl: String?,
    val tone: String?,
    val balance: String?,
    val pitch: String?,
    val sixth: String?,
    val track: String?,
    val channel: String?,
    val ninth: String?,
    val tenth: String?
)

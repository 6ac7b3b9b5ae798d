package io.unico.sdk.capture

/** Keeps one boolean (PictureInPictureDelegate reads and writes its flag through it). */
interface BooleanStore {
    fun read(): Boolean

    fun write(enabled: Boolean)
}

package io.unico.sdk.capture

/** Keeps the saved bounds entries: lists them, adds one, removes the one under a key. */
interface BoundsStorage {
    fun getBounds(): MutableList<SavedBounds>

    fun remove(key: String)

    fun add(cam: SavedBounds)
}

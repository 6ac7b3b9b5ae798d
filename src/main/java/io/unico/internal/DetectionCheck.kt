package io.unico.internal

// A check of the running system: true where what it looks for is found.
interface DetectionCheck {
    fun isDetected(): Boolean
}

package io.unico.sdk.capture

interface SessionChecker {
    fun check(): Boolean
}

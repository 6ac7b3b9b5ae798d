package io.unico.sdk.capture

/** Checks a [CheckRequest] (DirectoryChecker hands it each one). */
interface RequestChecker {
    fun check(request: CheckRequest): Any
}

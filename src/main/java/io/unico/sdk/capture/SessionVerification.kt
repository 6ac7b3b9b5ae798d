package io.unico.sdk.capture

/** A session's result as a [SessionSource] gives it: whether it verifies (PreviewView). */
interface SessionVerification {
    fun verify(): Boolean
}

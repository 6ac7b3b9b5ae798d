package io.unico.sdk.capture

/** Gives the session's result, if there is one (PreviewView checks it); nothing in the tree implements it. */
interface SessionSource {
    fun result(): SessionVerification?
}

package io.unico.sdk.capture

/** The session check SessionCheckAdapter runs: the Java [Checker], as PreviewView checks the session's result. */
typealias SessionChecker = Checker

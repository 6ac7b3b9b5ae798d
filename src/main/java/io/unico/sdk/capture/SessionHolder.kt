/*
 * Defines a contract for storing and reading a session id: the setter accepts null, while the
 * getter returns a non-null String.
 */
package io.unico.sdk.capture

interface SessionHolder {
    fun getSessionId(): String
    fun setSessionId(sessionId: String?)
}

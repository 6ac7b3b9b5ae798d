/*
 * Implements check by verifying the session's result, giving false on null.
 */
package io.unico.sdk.capture

class PreviewView(private val session: SessionSource) : Checker {
    override fun check(): Boolean = session.result()?.verify() ?: false
}

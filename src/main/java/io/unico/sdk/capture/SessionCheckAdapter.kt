/*
 * Wraps SessionChecker as a UseCase: execute casts its input to Void? and returns check()'s
 * Boolean result.
 */
package io.unico.sdk.capture

class SessionCheckAdapter(
    private val sessionChecker: SessionChecker,
) : UseCase<Any?, Any> {
    private fun runCheck(s: Void?): Boolean {
        return sessionChecker.check()
    }

    override fun execute(s: Any?): Any {
        return runCheck(s as Void?)
    }
}

/*
 * Builds a ScopedSession from the CaptureInsets and SessionMode registered in ServiceLocator. If
 * either lookup gives null, it throws NotImplementedError naming the missing type. invoke just
 * delegates to createSession.
 */
package io.unico.sdk.capture

import kotlin.NotImplementedError
import org.json.JSONObject

internal object DefaultSessionFactory : () -> Session {
    override fun invoke(): Session = createSession()
    
    fun createSession() : Session {
        val insetsInstance = ServiceLocator.get(CaptureInsets::class)
        val insets = insetsInstance as CaptureInsets?
            ?: throw NotImplementedError(CaptureInsets::class.simpleName + "")
        val modeInstance = ServiceLocator.get(SessionMode::class)
        val mode = modeInstance as SessionMode?
            ?: throw NotImplementedError(SessionMode::class.simpleName + "")
         
        // Both JSON objects start empty and are created fresh for each session.
        return ScopedSession(
                        insets,
                        mode,
                        JSONObject(),
                        JSONObject()
                    )
    }
}

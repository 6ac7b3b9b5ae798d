/*
 * Registers the per-scope session objects under the scope id: a Session from
 * DefaultSessionFactory, plus a SessionService and a SessionHandler that each wrap the Session
 * resolved under that same id. CaptureInsets and SessionMode are registered without a name.
 */
package io.unico.sdk.capture

import kotlin.NotImplementedError

class SessionScopeModule(private val scopeId : String) : InjectionModule {

    override fun inject() {
    
        ServiceLocator.registerNamedSingleton(scopeId, SessionService::class) {
                    this.createSessionService() 
                }
        ServiceLocator.registerNamedSingleton(scopeId, SessionHandler::class) {
                    this.createSessionHandler() 
                }
        ServiceLocator.registerNamedSingleton(scopeId, Session::class, DefaultSessionFactory) 
        ServiceLocator.register(CaptureInsets::class, InsetsFactory) 
        ServiceLocator.register(SessionMode::class, ModeFactory) 
    }

    /**
     * Throws NotImplementedError naming Session when none resolves under this scope id, so that
     * Session must be registered before this builder runs.
     */
    private fun createSessionService() : SessionService {
        val instance = ServiceLocator.resolveNamed(Session::class, scopeId)
        val listener = instance as Session?
            ?: throw NotImplementedError(Session::class.simpleName + "")

        return SessionService(listener)
    }

    private fun createSessionHandler() : SessionHandler {
        val instance = ServiceLocator.resolveNamed(Session::class, scopeId)
        val listener = instance as Session?
            ?: throw NotImplementedError(Session::class.simpleName + "")

        return SessionHandler(listener)
    }
}

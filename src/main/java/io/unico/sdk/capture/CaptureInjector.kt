package io.unico.sdk.capture

import kotlin.NotImplementedError

class CaptureInjector(private val scopeId : String) : Injector {

    override fun inject() {
    
        ServiceLocator.registerScoped(scopeId, SessionService::class) {
                    this.createSessionService() 
                }
        ServiceLocator.registerScoped(scopeId, SessionHandler::class) {
                    this.createSessionHandler() 
                }
        ServiceLocator.registerScoped(scopeId, Session::class, DefaultSessionFactory) 
        ServiceLocator.register(CaptureInsets::class, InsetsFactory) 
        ServiceLocator.register(SessionMode::class, ModeFactory) 
    }

    private fun createSessionService() : SessionService {
        val instance = ServiceLocator.getScoped(Session::class, scopeId)
        val listener = instance as Session?
            ?: throw NotImplementedError(Session::class.simpleName + "")

        return SessionService(listener)
    }

    private fun createSessionHandler() : SessionHandler {
        val instance = ServiceLocator.getScoped(Session::class, scopeId)
        val listener = instance as Session?
            ?: throw NotImplementedError(Session::class.simpleName + "")

        return SessionHandler(listener)
    }
}

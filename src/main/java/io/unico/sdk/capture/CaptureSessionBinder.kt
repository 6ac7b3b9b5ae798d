/*
 * Keeps one process-wide binder, created under a lock on the first get(). Constructing it loads
 * the capture modules into the service locator and then initializes the lazily built session that
 * bind() forwards owners to.
 */
package io.unico.sdk.capture

class CaptureSessionBinder private constructor() {
    private val session by lazy(SessionInitializer)

    fun bind(owner: SessionOwner) {
        session.bind(owner)
    }

    init {
        ServiceLocator.loadModules(listOf(CaptureModules.module()))
        session.initialize()
    }

    companion object {
        @Volatile
        private var INSTANCE: CaptureSessionBinder? = null

        fun get(): CaptureSessionBinder {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CaptureSessionBinder().also { INSTANCE = it }
            }
        }
    }
}

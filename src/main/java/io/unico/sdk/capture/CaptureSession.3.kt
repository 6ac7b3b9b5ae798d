package io.unico.sdk.capture

class CaptureSession private constructor() {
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
        private var INSTANCE: CaptureSession? = null

        fun get(): CaptureSession {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CaptureSession().also { INSTANCE = it }
            }
        }
    }
}

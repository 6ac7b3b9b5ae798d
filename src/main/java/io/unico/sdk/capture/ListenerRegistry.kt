package io.unico.sdk.capture

/** Keeps the listeners a capture's events go to; each notifier hands its event to every one of them. */
interface ListenerRegistry {

    fun listeners(): List<Listener>

    /** The listeners, handed over for a last event. */
    fun flush(): List<Listener>

    /** Whether the listeners take events (ScrollChangeAdapter reports it as a feature check). */
    fun isEnabled(): Boolean

    fun interface Listener {
        fun onEvent(key: String, value: Any?)
    }
}

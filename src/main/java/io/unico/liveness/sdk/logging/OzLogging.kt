package io.unico.liveness.sdk.logging

/** Logging settings: whether log lines also go to a file, and who is shown every logged event. */
class OzLogging(
    val allowFileLogging: Boolean = false,
    val journalObserver: JournalObserver? = null
) {
    fun interface JournalObserver {
        fun update(event: String)
    }
}

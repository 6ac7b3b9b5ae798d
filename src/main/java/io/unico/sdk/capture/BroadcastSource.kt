package io.unico.sdk.capture

/** Where the broadcasts LooperBroadcaster hands on come from: [current] is the key the listeners get them under. */
class BroadcastSource(private val event: CaptureEvent) {

    fun current(): String = event.key()

    companion object {
        @JvmField
        val shared = BroadcastSource(CaptureEvent.BROADCAST)
    }
}

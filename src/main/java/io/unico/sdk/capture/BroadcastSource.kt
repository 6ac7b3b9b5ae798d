package io.unico.sdk.capture

/** Where the broadcasts LooperBroadcaster hands on come from: [current] is the key the listeners get them under. */
class BroadcastSource {

    fun current(): String = CaptureEvent.BROADCAST.key()

    companion object {
        @JvmField
        val shared = BroadcastSource()
    }
}

package io.unico.internal

/** How far the server's clock is ahead of this device's, as seen in the last server answer that carried a date. */
internal object ClockOffset {
    @Volatile
    private var offset = 0L

    fun observe(serverTime: Long) {
        offset = serverTime - System.currentTimeMillis()
    }

    fun current(): Long = offset
}

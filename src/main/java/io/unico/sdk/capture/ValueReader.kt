package io.unico.sdk.capture

class ValueReader internal constructor(
    private val helper: ValueProvider,
) {
    fun <T> read(key: String): T? = helper.find(key)
}

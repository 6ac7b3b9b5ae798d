package io.unico.sdk.capture

/** An event a Handler (ImmersiveHandler) takes: its type, the format of its payload, and the payload. */
class Event(private val type: Type, private val format: Format, private val payload: Any?) {

    enum class Type { DATA }

    enum class Format { MAP }

    fun type(): Type = type

    fun format(): Format = format

    fun payload(): Any? = payload
}

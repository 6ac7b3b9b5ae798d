package io.unico.sdk.capture

interface InputMapper {

    fun map(p1: Any?): Any?
}

package io.unico.sdk.capture

class ListComponent(private val items: List<Any>)

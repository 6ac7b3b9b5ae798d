package io.unico.sdk.capture

/** The styleable data LazyStyleableData builds over the registered [AttributeMap]. */
class StyleableData(private val attributes: AttributeMap)

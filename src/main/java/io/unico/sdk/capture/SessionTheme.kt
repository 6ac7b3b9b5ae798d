package io.unico.sdk.capture

/** The theme a [SessionURL] carries: three flags CachedSessionUrlLoader keeps in the state store. */
class SessionTheme(
    private val primaryFlag: Boolean?,
    private val secondaryFlag: Boolean?,
    private val tertiaryFlag: Boolean?
) {
    fun primaryFlag(): Boolean? = primaryFlag

    fun secondaryFlag(): Boolean? = secondaryFlag

    fun tertiaryFlag(): Boolean? = tertiaryFlag
}

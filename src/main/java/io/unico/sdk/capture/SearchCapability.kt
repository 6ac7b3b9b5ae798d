package io.unico.sdk.capture

/** What a search may match by, each sent by its code; the tree names none of them (their codes are hidden strings). */
enum class SearchCapability(private val code: String) {
    ;

    fun code(): String = code
}

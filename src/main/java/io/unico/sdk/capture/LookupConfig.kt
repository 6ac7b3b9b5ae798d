package io.unico.sdk.capture

/** What a component lookup is asked: the encoded names to look for and where. */
interface LookupConfig {
    fun encodedNames(): List<String>
    fun lookupSource(): LookupSource
}

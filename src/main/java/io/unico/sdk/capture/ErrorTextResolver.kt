package io.unico.sdk.capture

/** Gives the two texts shown for an error (ErrorTextsMapper). */
fun interface ErrorTextResolver {
    fun resolve(details: ErrorDetails?): Pair<String, String>
}

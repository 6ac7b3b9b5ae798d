/*
 * Turns an optional error into ErrorTexts by wrapping the resolver's returned pair.
 */
package io.unico.sdk.capture

class ErrorTextsMapper(
    private val longClickable: ErrorTextResolver
) {
    fun mapDraw(errorDraw: ErrorDetails?): ErrorTexts = longClickable.resolve(errorDraw).let {
        ErrorTexts(it.first, it.second)
    }
}

/*
 * Adapts an ErrorMessageSource to ErrorMessageProvider by returning the source's message on every
 * call.
 */
package io.unico.sdk.capture

class ErrorMessageAdapter(
    private val source: ErrorMessageSource,
) : ErrorMessageProvider {
    override fun errorMessage(): String = source.message()
}

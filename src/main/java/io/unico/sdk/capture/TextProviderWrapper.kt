/*
 * Passes text requests straight to the held provider and returns its result unchanged.
 */
package io.unico.sdk.capture

class TextProviderWrapper(
    private val provider: TextProvider
) {
    fun text(): String = provider.text()
}

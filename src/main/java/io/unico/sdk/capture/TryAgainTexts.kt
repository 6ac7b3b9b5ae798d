package io.unico.sdk.capture

/** The texts of DorothyActivity's try-again screen, from the host's [ProviderUiTexts]. */
class TryAgainTexts(private val texts: ProviderUiTexts) {
    fun title(): String? = texts.title

    fun message(): String? = texts.message

    fun buttonText(): String? = texts.buttonText
}

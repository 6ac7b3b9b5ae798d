package io.unico.sdk.capture

/** The texts the host gives the try-again screen of DorothyActivity; until it gives one, the button has a word of its own. */
data class ProviderUiTexts(
    val title: String? = null,
    val message: String? = null,
    val buttonText: String? = "Tentar novamente"
)

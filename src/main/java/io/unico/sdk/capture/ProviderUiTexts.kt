package io.unico.sdk.capture

/** The texts the host gives the try-again screen of DorothyActivity; null keeps the layout's own. */
data class ProviderUiTexts(
    val title: String? = null,
    val message: String? = null,
    val buttonText: String? = null
)

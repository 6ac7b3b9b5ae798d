package io.unico.sdk.capture

/** The theme's visibility flags that ScreenConfigFactory reads. */
interface ThemeSource {
    fun isErrorVisible(): Boolean

    fun isCancelVisible(): Boolean

    fun isHintVisible(): Boolean
}

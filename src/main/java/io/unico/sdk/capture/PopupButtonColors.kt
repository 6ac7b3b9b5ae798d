package io.unico.sdk.capture

/** Gives the screen's display configuration (ScreenConfigFactory reads it from the theme). */
interface PopupButtonColors {
    fun lockTaskConfig(): ScreenConfig
}

package io.unico.sdk.capture

/** The colour setting Controller.applyColor applies. */
interface ColorSetting

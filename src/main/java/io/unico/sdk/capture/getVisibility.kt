package io.unico.sdk.capture

/** Gives the text of a surface, as it is or converted first (setPreferKeepClearRects). */
interface getVisibility {
    fun convertedText(surface: getLocationInSurface): String?

    fun text(surface: getLocationInSurface): String?
}

package io.unico.sdk.capture

/** Gives the button popup ButtonPopupSilhouetteSource hands on as its silhouette. */
interface ButtonPopupSource {
    fun source(): Any?
}

package io.unico.sdk.capture

/** Gives a silhouette (ButtonPopupSilhouetteSource). */
interface SilhouetteSource {
    fun provide(): Any?
}

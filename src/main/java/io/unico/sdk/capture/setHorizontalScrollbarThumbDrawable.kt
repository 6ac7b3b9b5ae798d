package io.unico.sdk.capture

/** A part of the [StateHolder] that StateHolderFactory resolves from the [ServiceLocator]. No file names its members. */
interface setHorizontalScrollbarThumbDrawable

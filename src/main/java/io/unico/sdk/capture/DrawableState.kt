package io.unico.sdk.capture

/** The drawable state IAcessoBioBuilder.isDrawableReady checks; no file names its members. */
interface DrawableState

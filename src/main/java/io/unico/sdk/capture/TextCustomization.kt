package io.unico.sdk.capture

/** The custom strings a host gives the face-scan screens (FaceTecEngine.applyCustomStrings). */
interface TextCustomization

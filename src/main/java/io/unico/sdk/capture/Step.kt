package io.unico.sdk.capture

/** A step of the three lists io.unico.sdk.capture.FaceTecActivity holds. */
interface Step

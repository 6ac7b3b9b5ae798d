package io.unico.sdk.capture

/** The display model Controller.describe is given. */
interface DisplayModel

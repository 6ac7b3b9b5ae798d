package io.unico.sdk.capture

/** A camera the SDK has prepared, as the capture listener hears of it. */
interface PreparedCamera

package io.unico.sdk.capture

/** The authentication data FaceScanProcessor's loader gives for an [AuthDataRequest]. */
interface AuthData

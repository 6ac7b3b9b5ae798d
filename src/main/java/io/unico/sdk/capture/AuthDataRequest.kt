package io.unico.sdk.capture

/** What FaceScanProcessor's loader is asked for the [AuthData] with (SessionResultMapper makes it from a session result). */
interface AuthDataRequest

package io.unico.liveness.sdk.exceptions

/** The license was refused or could not be checked. */
class LicenseException(message: String?, cause: Throwable? = null) :
    OzException(message, cause)

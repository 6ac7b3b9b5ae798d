package io.unico.sdk.capture

/** An error together with where it came from (DorothyActivity); ErrorTextsMapper turns it into texts. */
data class ErrorDetails(val error: Exception, val source: ErrorSource)

package io.unico.sdk.capture

/** What ServiceResultProvider gives: the registered [LockedService], wrapped ([ServiceWrapper]). */
interface ServiceResult

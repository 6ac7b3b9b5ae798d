package io.unico.sdk.capture

/** What a lookup answers (LookupUseCase). */
interface LookupResponse

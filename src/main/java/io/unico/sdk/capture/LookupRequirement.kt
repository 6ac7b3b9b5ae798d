package io.unico.sdk.capture

/** What a lookup requires of its results (LookupUseCase). */
interface LookupRequirement

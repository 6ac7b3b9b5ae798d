package io.unico.sdk.capture

/** Where a DetachHandler takes the gesture exclusion from; registered under a name (StartDetachRegistration). */
interface GestureExclusionSource

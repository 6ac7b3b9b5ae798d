package io.unico.sdk.capture

/** Gives the cache directory RestrictedScope works in. */
interface CacheProvider

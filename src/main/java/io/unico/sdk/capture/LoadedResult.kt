package io.unico.sdk.capture

/** A result as a [ResultLoader] loads it. */
interface LoadedResult

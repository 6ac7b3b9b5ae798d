package io.unico.sdk.capture

/** The cached value source (cachedValue, loadValue) under the name TextDecoder gives it. */
typealias CachedValueProvider = ValueSource

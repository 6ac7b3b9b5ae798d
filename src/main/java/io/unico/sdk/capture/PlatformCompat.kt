package io.unico.sdk.capture

/** What differs between Android levels, as PlatformCompatFactory picks it by the SDK level. */
interface PlatformCompat

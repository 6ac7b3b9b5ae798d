package io.unico.sdk.capture

/** What [CaptureResolver.lookup] looks up. */
interface LookupToken

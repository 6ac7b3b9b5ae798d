package io.unico.sdk.capture

/** What [CaptureResolver.matches] matches. */
interface MatchInput

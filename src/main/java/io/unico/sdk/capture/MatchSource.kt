package io.unico.sdk.capture

/** What a CaptureMatcher matches from. */
interface MatchSource

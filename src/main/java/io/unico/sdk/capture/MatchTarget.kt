package io.unico.sdk.capture

/** What a CaptureMatcher matches against. */
interface MatchTarget

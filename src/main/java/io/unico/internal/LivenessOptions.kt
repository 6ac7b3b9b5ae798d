package io.unico.internal

/** What a liveness session was started with, as its session-start event reports it. */
class LivenessOptions

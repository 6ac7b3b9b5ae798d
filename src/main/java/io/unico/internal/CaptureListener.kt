package io.unico.internal

/** Whoever a liveness controller reports its capture to. */
interface CaptureListener

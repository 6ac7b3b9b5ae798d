package io.unico.sdk.capture

/** The first part of a setTimeoutSession record; no file names its members or builds one. */
interface build

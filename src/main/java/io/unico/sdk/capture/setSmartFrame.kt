package io.unico.sdk.capture

/** One of the five parts of a setOrigin record; no file names its members or builds one. */
interface setSmartFrame

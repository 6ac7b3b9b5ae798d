package io.unico.sdk.capture

/** The options a [WindowSession] starts with (WindowSessionFactory builds the defaults). */
class SessionOptions

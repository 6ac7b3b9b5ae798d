package io.unico.sdk.capture

/** The session configuration source ShownProvider registers (no member of it is called in the tree). */
class DefaultSessionConfigSource : SessionConfigSource

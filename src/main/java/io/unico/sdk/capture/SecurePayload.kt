package io.unico.sdk.capture

/** The secured answer to an encoded or session-encrypted request, before it is decoded or decrypted. */
class SecurePayload

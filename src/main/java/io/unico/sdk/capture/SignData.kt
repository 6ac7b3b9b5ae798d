package io.unico.sdk.capture

/** The signData part of a [SignPayload], as Gson writes it (no field of it is read in the tree). */
class SignData

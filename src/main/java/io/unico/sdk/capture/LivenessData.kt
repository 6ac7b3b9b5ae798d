package io.unico.sdk.capture

/** The liveness part of a SignPayload, as Gson writes and reads it (no field of it is read in the tree). */
class LivenessData

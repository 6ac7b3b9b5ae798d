package io.unico.sdk.capture

/** The Dorothy part of a LivenessSessionConfig, as Gson reads it (no field of it is read in the tree). */
class DorothyData

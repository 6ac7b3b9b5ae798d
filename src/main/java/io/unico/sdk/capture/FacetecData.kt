package io.unico.sdk.capture

/** The FaceTec part of a LivenessSessionConfig, as Gson reads it (no field of it is read in the tree). */
class FacetecData

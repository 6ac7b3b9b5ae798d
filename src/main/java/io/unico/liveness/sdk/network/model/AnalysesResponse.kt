package io.unico.liveness.sdk.network.model

/** An analysis as the analysis server answers UnicoApi's analysis calls. Its fields are not in the tree: it holds none. */
class AnalysesResponse

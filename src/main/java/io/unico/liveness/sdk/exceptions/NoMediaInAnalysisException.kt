package io.unico.liveness.sdk.exceptions

import io.unico.liveness.sdk.analysis.entity.Analysis

/** Thrown when an [analysis] is added to a request without any media to analyze. */
class NoMediaInAnalysisException(val analysis: Analysis) :
    OzException("Analysis ${analysis.type} has no media")

package io.unico.liveness.sdk.analysis.entity

/** Outcome of an analysis. */
enum class Resolution { SUCCESS, DECLINED, FAILED }

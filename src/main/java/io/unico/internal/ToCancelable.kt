package io.unico.internal

import io.unico.liveness.sdk.core.Cancelable
import kotlinx.coroutines.Job

/** Lets the caller of a launched operation cancel it. */
internal fun Job.toCancelable(): Cancelable = Cancelable { cancel() }

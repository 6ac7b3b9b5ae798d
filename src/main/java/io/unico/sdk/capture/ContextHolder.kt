package io.unico.sdk.capture

import android.content.Context

/** Holds the host's [Context] for the parts of the graph that are handed it (ContextWrapperFactory). */
open class ContextHolder(val context: Context)

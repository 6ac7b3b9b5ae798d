package io.unico.internal

import android.content.Context

/** This many density-independent pixels, in pixels of [context]'s display. */
internal fun Number.dp(context: Context): Float = getDpToPxFloat(toFloat(), context)

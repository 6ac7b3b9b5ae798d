package io.unico.internal

import android.content.Context
import android.util.TypedValue

/** This many density-independent pixels, in pixels of [context]'s display. */
internal fun Number.dp(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)

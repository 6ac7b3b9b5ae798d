package io.unico.liveness.sdk.analysis.entity

import android.os.Parcelable
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import kotlinx.parcelize.Parcelize

/** The media a result was computed from. */
@Parcelize
data class SourceMedia(val media: OzAbstractMedia) : Parcelable

/*
 * Parcelable analysis description. The params values are written as raw values, so each must be a
 * type a Parcel can write, or parceling fails.
 */
package io.unico.liveness.sdk.analysis.entity

import android.os.Parcelable
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/** One analysis of [type] run in [mode] over [mediaList]. */
@Parcelize
data class Analysis(
    val type: Type,
    val mode: Mode,
    val mediaList: List<OzAbstractMedia>,
    val params: Map<String, @RawValue Any?>? = null
) : Parcelable {
    enum class Type { BIOMETRY, QUALITY }

    enum class Mode { SERVER_BASED, HYBRID }
}

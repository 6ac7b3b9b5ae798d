package io.unico.liveness.sdk.customization

import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import java.util.Locale

/**
 * Settings of the liveness SDK. [licenseServerUrl] is where licenses are checked; without it no
 * license can be accepted.
 */
class OzConfig {
    var localizationCode: OzLocalizationCode? = null
    var customization: UICustomization = UICustomization()
    var livenessErrorCallback: ErrorHandler? = null
    var allowDebugVisualization: Boolean = false
    var useMainCamera: Boolean = false
    internal var abFlags: ABFlags = ABFlags()
    var licenseServerUrl: String? = null
    var nativeNV: Boolean = false
    var swapUV: Boolean = false
    var optimizeSemiPlanar: Boolean = false
    var encodersBanned: Set<String> = emptySet()

    val locale: Locale? get() = localizationCode?.locale
}

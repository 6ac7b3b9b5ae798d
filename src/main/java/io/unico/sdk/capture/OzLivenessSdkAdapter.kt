/*
 * Forwards each LivenessSdk call to the static OzLivenessSDK entry point, writing localization and
 * mapped customization into its shared config object, so every adapter instance acts on the same
 * global SDK state.
 */
package io.unico.sdk.capture

import android.content.Context
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

class OzLivenessSdkAdapter : LivenessSdk {
    override fun clearActionVideos() {
        OzLivenessSDK.clearActionVideos()
    }

    override fun init(appContext: Context, licenseSources: List<LicenseSource>, ozSessionId: String, statusListener: StatusListener<LicensePayload>) {
        OzLivenessSDK.init(appContext, licenseSources, ozSessionId, statusListener)
    }

    override fun setLocalizationCode(ozLocalizationCode: OzLocalizationCode) {
        OzLivenessSDK.config.localizationCode = ozLocalizationCode
    }

    override fun setCustomization(customization: LivenessCustomization) {
        OzCustomizationMapper()
        // The customization is converted by OzCustomizationMapper.map before assignment, so the
        // SDK config never receives a LivenessCustomization directly.
        OzLivenessSDK.config.customization = OzCustomizationMapper.map(customization)
    }
}

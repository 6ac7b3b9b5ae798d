/*
 * Implements LivenessEngine by forwarding every call to static FaceTecSDK methods, so settings
 * live in the SDK rather than in this stateless instance. The audit-trail image height, the
 * maximum number of audit-trail images and the dynamic strings derived from the optional
 * TextCustomization are set globally. Initialization runs in production mode and turns the SDK's
 * boolean completion result into one of two caller callbacks.
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecAuditTrailImagesToReturn
import com.facetec.sdk.FaceTecAuditTrailType
import com.facetec.sdk.FaceTecSDK

internal class FaceTecEngine : LivenessEngine {
    override fun applyAuditTrailType() {
        FaceTecSDK.setAuditTrailType(FaceTecAuditTrailType.HEIGHT_640)
    }

    override fun applyMaxAuditTrailImages() {
        FaceTecSDK.setMaxAuditTrailImages(FaceTecAuditTrailImagesToReturn.UP_TO_SIX)
    }

    override fun applyCustomStrings(adapter: TextCustomization?) {
        FaceTecSDK.setDynamicStrings(DynamicStringsMapper.toDynamicStrings(adapter))
    }

    override fun createUserAgent(): String =
        FaceTecSDK.createFaceTecAPIUserAgentString("")

    override fun initialize(
        context: Context,
        productionKey: String,
        deviceKeyIdentifier: String,
        publicFaceScanEncryptionKey: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        FaceTecSDK.initializeInProductionMode(
            context,
            productionKey,
            deviceKeyIdentifier,
            publicFaceScanEncryptionKey
        ) { successful ->
            dispatchInitResult(
                onSuccess = onSuccess,
                onFailure = onFailure,
                successful
            )
        }
    }

    /**
     * Each completion runs exactly one callback: true invokes onSuccess and false invokes
     * onFailure.
     */
    private fun dispatchInitResult(onSuccess: () -> Unit, onFailure: () -> Unit, success: Boolean) {
        if (success) {
            onSuccess()
        } else {
            onFailure()
        }
    }
}

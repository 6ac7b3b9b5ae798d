/*
 * Maps each OriginType constant to the SdkOrigin of the same name; the exhaustive when needs a
 * branch for every constant.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.types.OriginType

internal fun OriginType.toSdkOrigin(): SdkOrigin = when (this) {
    OriginType.ANDROID -> SdkOrigin.ANDROID
    OriginType.FLUTTER -> SdkOrigin.FLUTTER
    OriginType.REACT_NATIVE -> SdkOrigin.REACT_NATIVE
}

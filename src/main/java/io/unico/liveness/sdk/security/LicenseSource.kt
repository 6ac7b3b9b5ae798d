package io.unico.liveness.sdk.security

/** Where the SDK reads its license from. */
sealed class LicenseSource {
    /** A license shipped as a raw resource of the host app. */
    data class LicenseAssetId(val assetId: Int) : LicenseSource()

    /** A license file on the device. */
    data class LicenseFilePath(val path: String) : LicenseSource()
}

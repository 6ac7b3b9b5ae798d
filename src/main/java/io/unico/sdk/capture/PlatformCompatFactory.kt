/*
 * Creates a PlatformCompat from the SDK level given by the injected provider: level 23 or higher
 * gets the API 23 variant, and any lower level gets the legacy one.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.content.Context

internal class PlatformCompatFactory(
    private val sdkVersionProvider: SdkVersionProvider
) {

    @SuppressLint("NewApi")
    fun create(context: Context): PlatformCompat {
        return if (sdkVersionProvider.sdkInt() >= 23) {
            PlatformCompatApi23(context)
        } else {
            PlatformCompatLegacy(context)
        }
    }
}

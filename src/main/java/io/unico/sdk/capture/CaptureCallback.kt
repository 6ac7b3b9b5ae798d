/*
 * Declares a two-outcome callback: onSuccess with no data, or onError carrying an ErrorBio.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

interface PrepareCameraCallback {
    fun onSuccess()

    fun onError(error: ErrorBio)
}

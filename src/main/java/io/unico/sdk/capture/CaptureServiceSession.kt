/*
 * Registers four capture modes, built from the context, the two strings and the flag, in
 * CaptureRegistry when constructed. The service that fetch() asks for a result is created lazily
 * on the first fetch, so it is always created after that registration.
 */
package io.unico.sdk.capture

import android.content.Context

class CaptureServiceSession(
    context: Context,
    primary: String,
    secondary: String,
    flag: Boolean
) {

    private val service by lazy(CaptureServiceLoader)

    init {
        CaptureRegistry.register(
            mutableListOf(
                CameraTimeoutMode.create(context, secondary),
                PrimaryMode.create(context, primary),
                FaceInferenceMode.create(context, primary, flag),
                ListenerMode.create()
            )
        )
    }

    /**
     * Obtém o resultado do serviço de captura.
     */
    suspend fun fetch(): String? {
        return service.fetch()
    }

}

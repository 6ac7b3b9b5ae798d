package io.unico.sdk.capture

import android.content.Context

/** The capture's [Context], as the service locator hands it to the capture's clients; the [CameraState] ProviderRegistry registers CameraStateLambda under. */
class CaptureContext(val context: Context) : CameraState

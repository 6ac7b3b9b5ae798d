package io.unico.sdk.capture

import android.content.Context

/** The document camera DocumentCameraListener creates for a context. */
class DocumentCamera(context: Context)

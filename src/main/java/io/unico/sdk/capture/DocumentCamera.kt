package io.unico.sdk.capture

import android.content.Context

/** The document camera DocumentCameraFactory creates for a context. */
class DocumentCamera(context: Context)

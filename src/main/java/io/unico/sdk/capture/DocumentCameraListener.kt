package io.unico.sdk.capture

import android.content.Context

object DocumentCameraListener {

	@JvmStatic
	fun create(context: Context) = DocumentCamera(context)
}

/*
 * Creates a new DocumentCamera for each context passed; JvmStatic lets Java call create directly.
 */
package io.unico.sdk.capture

import android.content.Context

object DocumentCameraFactory {

	@JvmStatic
	fun create(context: Context) = DocumentCamera(context)
}

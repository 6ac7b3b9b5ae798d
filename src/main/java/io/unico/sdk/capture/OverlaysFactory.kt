/*
 * Builds OverlayDocking around the registered PictureInPictureRequest.
 */
package io.unico.sdk.capture

import kotlin.NotImplementedError

internal object OverlaysFactory : () -> OverlayDocking {

    override fun invoke(): OverlayDocking {
        // If no request resolves, this throws NotImplementedError named after
        // PictureInPictureRequest, so that key must be registered first.
        val request = ServiceLocator.resolve(PictureInPictureRequest::class) as PictureInPictureRequest?
            ?: throw NotImplementedError(PictureInPictureRequest::class.simpleName + "")
        return OverlayDocking(request)
    }
}

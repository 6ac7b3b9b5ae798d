/*
 * Builds OverlayDockingSetter from the same PictureInPictureRequest key that OverlaysFactory
 * depends on.
 */
package io.unico.sdk.capture

import kotlin.NotImplementedError

internal object SetOverlaysFactory : () -> OverlayDockingSetter {

    override fun invoke(): OverlayDockingSetter {
        // If the request is missing, this fails with NotImplementedError before any setter is
        // constructed.
        val request = ServiceLocator.resolve(PictureInPictureRequest::class) as PictureInPictureRequest?
            ?: throw NotImplementedError(PictureInPictureRequest::class.simpleName + "")
        return OverlayDockingSetter(request)
    }
}

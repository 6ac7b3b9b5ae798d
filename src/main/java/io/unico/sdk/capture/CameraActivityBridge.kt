package io.unico.sdk.capture

internal class CameraActivityBridge(
    private val activity: CameraXBaseActivity,
    private val popupErrors: PopupErrorColors,
    private val controller: LoaderController
) : CameraActivityContract

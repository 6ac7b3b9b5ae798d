package io.unico.sdk.capture

internal class CameraActivityBridge(
    activity: CameraXBaseActivity,
    popupErrors: PopupErrorColors,
    controller: LoaderController
) : CameraActivityContract

/*
 * Internal CameraActivityContract built from a settings fetcher, popup colours and controller.
 */
package io.unico.sdk.capture

internal class CameraActivityBridge(
    settingsFetcher: EnvironmentSettingsFetcher,
    popupErrors: PopupErrorColors,
    controller: LoaderController
) : CameraActivityContract

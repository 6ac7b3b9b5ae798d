package io.unico.sdk.capture

/** Where [CaptureBridge.checkPermission] asks its delegate to check a permission. */
interface PermissionSource

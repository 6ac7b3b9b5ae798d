package io.unico.sdk.capture

/** Checks of the device's environment: keyboard, external storage, secure settings. */
interface DeviceEnvironmentChecks {

    fun hasNoHardwareKeyboard(): Boolean

    fun matchesExternalStorageState(): Boolean

    fun isSecureSettingEnabled(): Boolean
}

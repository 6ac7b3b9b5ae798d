package io.unico.internal

// A check of the device's build properties: true where they tell of an emulator or a test build.
internal interface DeviceCheck {
    fun isRestrictedDevice(): Boolean
}

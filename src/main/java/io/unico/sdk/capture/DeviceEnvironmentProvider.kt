package io.unico.sdk.capture

/** Gathers the device's [DeviceEnvironment] (DeviceEnvironmentCollector). */
interface DeviceEnvironmentProvider {
    fun collectEnvironment(): DeviceEnvironment
}

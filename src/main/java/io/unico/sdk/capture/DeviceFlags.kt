package io.unico.sdk.capture

/**
 * The seven device flags DeviceFlagsMonitor reads at start: six checks of the device, and
 * whether its state changed since (set later by the monitor's change listener).
 */
class DeviceFlags(
    flag1: Boolean,
    flag2: Boolean,
    flag3: Boolean,
    flag4: Boolean,
    flag5: Boolean,
    flag6: Boolean,
    stateChanged: Boolean
) {
    var changed: Boolean = stateChanged
        private set

    fun setStateChanged(changed: Boolean) {
        this.changed = changed
    }
}

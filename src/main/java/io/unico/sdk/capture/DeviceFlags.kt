package io.unico.sdk.capture

/**
 * The seven device flags DeviceFlagsMonitor reads at start: six checks of the device, and
 * whether its state changed since (set later by the monitor's change listener).
 */
class DeviceFlags(
    val flag1: Boolean,
    val flag2: Boolean,
    val flag3: Boolean,
    val flag4: Boolean,
    val flag5: Boolean,
    val flag6: Boolean,
    stateChanged: Boolean
) {
    var changed: Boolean = stateChanged
        private set

    fun setStateChanged(changed: Boolean) {
        this.changed = changed
    }
}

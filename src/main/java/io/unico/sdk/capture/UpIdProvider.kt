/*
 * A provider function that returns a new DefaultDeviceInfoSource on each call.
 */
package io.unico.sdk.capture

internal object UpIdProvider : () -> DeviceInfoSource {
    override fun invoke(): DeviceInfoSource =
        DefaultDeviceInfoSource()
}

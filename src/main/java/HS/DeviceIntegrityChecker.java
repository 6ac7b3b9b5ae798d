package HS;

import io.unico.internal.DeviceBuildCheck;

/** Whether the device's build properties tell of an emulator or a test build (the internal build check). */
public final class DeviceIntegrityChecker {
    private DeviceIntegrityChecker() {
    }

    public static boolean isEmulatorOrTestBuild() {
        return new DeviceBuildCheck().isRestrictedDevice();
    }
}

package HS;

import android.content.Context;
import android.provider.Settings;

/** The debugging state of the device. */
public final class EnvironmentChecks {
    private EnvironmentChecks() {
    }

    /** Whether USB debugging (adb) is switched on. */
    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }
}

package HavenSDK;

import android.content.Context;

/** The number of processor cores. */
public final class CPUInfo {
    private CPUInfo() {
    }

    public static int getTotalCores(Context context) {
        return Runtime.getRuntime().availableProcessors();
    }
}

package HS;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import br.com.brilerel.haven.deviceprofiling.featureflag.CustomConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/** Which packages are installed and enabled on the device. */
public final class EnabledPackageCollector {
    private EnabledPackageCollector() {
    }

    /** Whether any package the profiling server counts as malicious is installed and enabled. */
    public static boolean hasMaliciousApp(Context context) {
        Map<String, Boolean> condition = new HashMap<>();
        for (int i = 0; i < CustomConfig.maliciousAppArray.length(); i++) {
            condition.put(CustomConfig.maliciousAppArray.optString(i), Boolean.TRUE);
        }
        return collectEnabledEntries(context, condition).length() > 0;
    }

    /** The packages of {@code condition} whose installed-and-enabled state is the one it asks for. */
    public static JSONArray collectEnabledEntries(Context context, Map<String, Boolean> condition) {
        JSONArray found = new JSONArray();
        for (Map.Entry<String, Boolean> entry : condition.entrySet()) {
            if (entry.getValue().equals(isInstalledAndEnabled(context.getPackageManager(), entry.getKey()))) {
                found.put(entry.getKey());
            }
        }
        return found;
    }

    private static boolean isInstalledAndEnabled(PackageManager packages, String name) {
        try {
            ApplicationInfo info = packages.getApplicationInfo(name, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

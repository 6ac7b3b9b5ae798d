package br.com.brilerel.haven.deviceprofiling.featureflag;

import org.json.JSONArray;
import org.json.JSONObject;

/** The session's custom settings from the profiling server: the packages it counts as malicious. */
public final class CustomConfig {
    public static JSONArray maliciousAppArray = new JSONArray();

    public static void setCustomConfigInit(JSONObject config) {
        JSONArray apps = config.optJSONArray("maliciousApps");
        maliciousAppArray = apps != null ? apps : new JSONArray();
    }
}

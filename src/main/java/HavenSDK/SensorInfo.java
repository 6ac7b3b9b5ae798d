/*
 * Lists the sensors by running a new SensorInfoCollector on each call and taking its "sensors"
 * array, which is null when the result has none.
 */
package HavenSDK;

import android.content.Context;

import app.device.SensorInfoCollector;

import org.json.JSONArray;

/** The device's sensors as a list. */
public class SensorInfo {
    private final Context context;

    public SensorInfo(Context context) {
        this.context = context;
    }

    public JSONArray getSensors() {
        return new SensorInfoCollector(context).collect().optJSONArray("sensors");
    }
}

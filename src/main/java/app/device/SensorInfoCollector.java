/*
 * Asks the SensorManager for sensors of all types and turns each one into a JSON entry of name,
 * vendor and integer type, all under the single key "sensors". Each collect call builds a new
 * result, and a JSONException comes out as an unchecked RuntimeException.
 */
package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The sensors the device has, by name and vendor. */
public class SensorInfoCollector {
    private final Context context;

    public SensorInfoCollector(Context context) {
        this.context = context;
    }

    public JSONObject collect() {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        JSONArray sensors = new JSONArray();
        try {
            // A device that reports no sensors gives an empty array, not an error.
            for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
                sensors.put(new JSONObject().put("name", sensor.getName()).put("vendor", sensor.getVendor())
                        .put("type", sensor.getType()));
            }
            return new JSONObject().put("sensors", sensors);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Reads make, model, OS version and carrier from Build and the telephony service, and toJson
 * gathers them into one object. The context lives in a static field that each constructor
 * overwrites. The static getCarrierName therefore uses the context given most recently, and
 * returns "" before any instance exists.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's identity as the system reports it: make, model, OS version, serial, locale, carrier. */
public class IdentityInfo {
    /**
     * Shared by all instances and by the static methods; the latest constructor call wins.
     */
    private static Context context;

    public IdentityInfo(Context context) {
        IdentityInfo.context = context;
    }

    public static String getSerialNumber() {
        try {
            // From API 26 (O) the serial comes from getSerial, which throws SecurityException
            // without phone state permission; older versions read Build.SERIAL.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }

    /** The one call DeviceInfoHub routes through here: the default locale. */
    public static Object dispatch(Object[] args, int first, int second, int time) {
        // The arguments are ignored. The result looks like "en_US" or "pt_BR".
        return Locale.getDefault().toString();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCarrierName() {
        TelephonyManager telephony = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when no context has been set or there is no telephony service.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("manufacturer", getManufacturer()).put("brand", getBrand())
                    .put("model", Build.MODEL).put("device", Build.DEVICE).put("osVersion", getOsVersion())
                    .put("sdk", Build.VERSION.SDK_INT).put("locale", dispatch(new Object[0], 0, 0, 0))
                    .put("carrier", getCarrierName());
        } catch (JSONException e) {
            // Wrapped unchecked so that callers of toJson need no try block.
            throw new RuntimeException(e);
        }
    }
}

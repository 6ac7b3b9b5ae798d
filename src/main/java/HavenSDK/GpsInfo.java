package HavenSDK;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;

/** The state of the device's location services. */
public class GpsInfo {
    private final LocationManager manager;

    public GpsInfo(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Whether the GPS provider is on. */
    public boolean getGpsState() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** The best location provider switched on, or "" when none is. */
    public String getGpsProvider() {
        String provider = manager.getBestProvider(new Criteria(), true);
        return provider == null ? "" : provider;
    }

    /** Whether location is on at all. */
    public boolean getGpsStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}

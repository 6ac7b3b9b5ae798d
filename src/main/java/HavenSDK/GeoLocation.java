/*
 * Keeps one cached Location that refresh fills and that every getter reads. initialize must run
 * before refresh, because refresh uses the manager that initialize sets. Until a refresh finds a
 * fix, each getter returns its 0 or "" default.
 */
package HavenSDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position, from the freshest fix any enabled location provider holds. */
public class GeoLocation {
    private final Context context;
    private LocationManager manager;
    private Location location;

    public GeoLocation(Context context) {
        this.context = context;
    }

    public void initialize() {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void refresh() {
        // Cleared first, so a refresh that finds no fix leaves the getters on their defaults
        // rather than on an earlier position.
        location = null;
        // getProviders(true) lists only enabled providers. Each provider's cached fix is compared
        // by its time stamp, and the newest one is kept.
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (location == null || fix.getTime() > location.getTime())) {
                location = fix;
            }
        }
    }

    /**
     * Like the other getters, this falls back to its default when no fix is cached.
     */
    public double getLatitude() {
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    public double getAltitude() {
        return location == null ? 0.0 : location.getAltitude();
    }

    public float getAccuracy() {
        return location == null ? 0f : location.getAccuracy();
    }

    public String getProvider() {
        return location == null ? "" : location.getProvider();
    }
}

package HS;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/** Asks the location service for one fresh position and hands it to a callback. */
public class LocationReporter {
    public interface LocationCallback {
        void onLocation(Location location);
    }

    private final LocationManager manager;

    public LocationReporter(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(LocationCallback callback) {
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager.requestSingleUpdate(provider, callback::onLocation, Looper.getMainLooper());
    }
}

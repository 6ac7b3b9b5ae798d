/*
 * Names the type of the active network through the connectivity service, and gives "" when there
 * is no service, no active network or a network that is not connected.
 */
package HavenSDK;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of network the device is connected through, or "" when offline. */
public final class ConnectivityInfo {
    private ConnectivityInfo() {
    }

    /**
     * NetworkInfo and getActiveNetworkInfo are deprecated on newer APIs, which is why the warnings
     * are suppressed.
     */
    @SuppressWarnings("deprecation")
    public static String getConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        // getTypeName gives names such as "WIFI" or "MOBILE". A network that exists but is still
        // connecting counts as offline.
        return active != null && active.isConnected() ? active.getTypeName() : "";
    }
}

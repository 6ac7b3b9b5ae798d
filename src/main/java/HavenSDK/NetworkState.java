/*
 * Answers through the telephony service of the context it is given, and remembers that context in
 * a static field. Because of that, getNetworkCountry returns "" until getNetworkType or
 * getNetworkOperator has run.
 */
package HavenSDK;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/** The mobile network: its data network type, operator and country (of the last context asked about). */
public final class NetworkState {
    private static Context lastContext;

    private NetworkState() {
    }

    @SuppressWarnings("MissingPermission")
    public static int getNetworkType(Context context) {
        try {
            // From API 24 (N) the data network type is read, and older versions use
            // getNetworkType. Both return NETWORK_TYPE_* constants.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? telephony(context).getDataNetworkType()
                    : telephony(context).getNetworkType();
        } catch (SecurityException e) {
            // Without phone state permission the call throws, and the result is reported as
            // unknown.
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    public static String getNetworkOperator(Context context) {
        // The operator is the MCC and MNC run together, for example "310260".
        return telephony(context).getNetworkOperator();
    }

    public static String getNetworkCountry() {
        return lastContext == null ? "" : telephony(lastContext).getNetworkCountryIso();
    }

    private static TelephonyManager telephony(Context context) {
        // Every lookup replaces the remembered context, so the country comes from whichever
        // context was used last.
        lastContext = context;
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

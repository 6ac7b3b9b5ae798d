/*
 * Reads the SIM state from the telephony service on each call, through the stored context.
 */
package HavenSDK;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The state of the SIM card (TelephonyManager.SIM_STATE_*). */
public class CellularInfo {
    private final Context context;

    public CellularInfo(Context context) {
        this.context = context;
    }

    public int getCellularState() {
        // Returns the raw TelephonyManager constant, for example SIM_STATE_ABSENT when no card is
        // inserted.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
    }
}

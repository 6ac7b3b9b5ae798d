/*
 * Asks the default NFC adapter of the stored context on each call. A device without NFC hardware
 * has no adapter, so the answer is false.
 */
package app.device;

import android.content.Context;
import android.nfc.NfcAdapter;

/** Whether the device has NFC switched on. */
public class NfcChecker {
    private final Context context;

    public NfcChecker(Context context) {
        this.context = context;
    }

    public boolean isNfcEnabled() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}

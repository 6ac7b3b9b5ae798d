/*
 * Reads whether Bluetooth is on from the system Bluetooth service each time it is asked, using the
 * context given at construction.
 */
package HavenSDK;

import android.bluetooth.BluetoothManager;
import android.content.Context;

/** Whether the device has Bluetooth switched on. */
public class BluetoothInfo {
    private final Context context;

    public BluetoothInfo(Context context) {
        this.context = context;
    }

    public boolean getBluetoothState() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Returns false rather than throwing when there is no Bluetooth service or no adapter.
        return manager != null && manager.getAdapter() != null && manager.getAdapter().isEnabled();
    }
}

package app.device;

import android.content.Context;
import android.os.StatFs;

/** The free bytes of the app's data storage (DeviceInfoHub's getFreeStorage). */
public class BatteryReader {
    private final Context context;

    public BatteryReader(Context context) {
        this.context = context;
    }

    public long read() {
        return new StatFs(context.getFilesDir().getAbsolutePath()).getAvailableBytes();
    }
}

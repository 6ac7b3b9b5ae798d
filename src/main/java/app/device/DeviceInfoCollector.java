package app.device;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** The screen width and the total memory of the device. */
public class DeviceInfoCollector {

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Total memory in bytes, from the kernel's memory table (0 where it can't be read). */
    public long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            return line == null ? 0L : Long.parseLong(line.replaceAll("\\D+", "")) * 1024L;
        } catch (IOException | NumberFormatException e) {
            return 0L;
        }
    }
}

/*
 * Holds the fixed fields of one scan entry plus a connected flag that callers set afterwards, and
 * writes them all as JSON. The four-argument constructor leaves the channel width unset.
 */
package app.device;

import org.json.JSONException;
import org.json.JSONObject;

/** One access point a Wi-Fi scan found, marked when it is the one the device is connected to. */
public class ScanResultInfo {
    private final String ssid;
    private final String bssid;
    private final int frequency;
    /**
     * Boxed so that null can mark a width the scan did not provide.
     */
    private final Integer channelWidth;
    private final int level;
    /**
     * Stays false until markConnected sets it; it is the only field that can change after
     * construction.
     */
    private boolean connected;

    public ScanResultInfo(String ssid, String bssid, int frequency, int channelWidth, int level) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        // Autoboxed, so any width passed here appears in the JSON, including 0.
        this.channelWidth = channelWidth;
        this.level = level;
    }

    public ScanResultInfo(String ssid, String bssid, int frequency, int level) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        this.channelWidth = null;
        this.level = level;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void markConnected(boolean connected) {
        this.connected = connected;
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject().put("ssid", ssid).put("bssid", bssid).put("frequency", frequency)
                    .put("level", level).put("connected", connected);
            // The channel width is added last and only when it is known, so entries built with the
            // four-argument constructor lack the key.
            return channelWidth == null ? json : json.put("channelWidth", channelWidth);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}

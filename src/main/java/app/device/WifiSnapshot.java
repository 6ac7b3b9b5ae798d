package app.device;

/** The Wi-Fi network the device is connected to when a scan starts. */
public class WifiSnapshot {
    private final String ssid;
    private final String bssid;

    public WifiSnapshot(String ssid, String bssid, int frequency, String tag) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }
}

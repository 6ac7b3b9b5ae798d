package app.device;

/** The Wi-Fi network the device is connected to when a scan starts. */
public class WifiSnapshot {
    private final String ssid;
    private final String bssid;
    private final int frequency;
    private final String tag;

    public WifiSnapshot(String ssid, String bssid, int frequency, String tag) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        this.tag = tag;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }
}

package br.com.brilerel.haven.deviceprofiling;

/** One threat found on the device while the app ran: its code and why it was raised. */
public class ClientThreatData {
    private final int code;
    private final String reason;

    public ClientThreatData(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}

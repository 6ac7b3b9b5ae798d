package io.unico.sdk.capture;

public class DeviceInfoResult {
    public int index;
    public int count;
    public char symbol;
    public char suffix;
}

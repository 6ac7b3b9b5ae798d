package io.unico.sdk.capture;

public class UnicoSecuritySDK11 {
    /**
     * Holds only public fields, which are zero until assigned.
     */
    public int AcessoBioListener;
    public int onErrorAcessoBio;
    public char onSystemClosedCameraTimeoutSession;
    public int index;
    public int position;
    public int shift;
    public int rotation;
    public char current;
    public char last;
    public char cursorValue;
}

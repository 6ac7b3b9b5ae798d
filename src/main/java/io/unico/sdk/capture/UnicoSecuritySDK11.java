package io.unico.sdk.capture;

public class UnicoSecuritySDK11 {
    /**
     * Holds only public int fields, which are zero until assigned.
     */
    public int AcessoBioListener;
    public int onErrorAcessoBio;
    public int onSystemClosedCameraTimeoutSession;
}

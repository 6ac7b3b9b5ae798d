/*
 * Holds four public int fields and no behaviour; each stays zero until assigned.
 */
package io.unico.sdk.capture;

public class UnicoSecuritySDKsecurityGetDeviceCase2 {
    public int onErrorAcessoBio;
    public int onSystemChangedTypeCameraTimeoutFaceInference;
    public int index;
    public int length;
}

package io.unico.sdk.capture;

public class UnicoSecuritySDKgetDeviceInfo2 {
    public int onSystemChangedTypeCameraTimeoutFaceInference;
    public int onUserClosedCameraManually;
    public int index;
    public int offset;

    // Moves chars whose mask bit equals the given bit to the first four slots, the rest after them
    public static char[] AcessoBioListener(long mask, char[] source, int bit) {
        char[] result = new char[source.length];
        int frontIndex = 0;
        // Back slots always start at 4, so with fewer than five chars every char lands in front,
        // in source order.
        int backIndex = 4;
        for (int index = 0; index < source.length; index++) {
            // Long shifts wrap past 63, so char 64 reads mask bit 0 again. A bit other than 0 or 1
            // never matches.
            if (((mask >>> index) & 1) == bit && frontIndex < 4) {
                result[frontIndex] = source[index];
            } else if (backIndex < result.length) {
                result[backIndex++] = source[index];
                continue;
            } else {
                result[frontIndex] = source[index];
            }
            frontIndex++;
        }
        return result;
    }
}

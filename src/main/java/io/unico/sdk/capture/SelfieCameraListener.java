package io.unico.sdk.capture;

public final class SelfieCameraListener {
    public static void release() {
        CaptureState state = CaptureState.INSTANCE;
        CaptureState.clear();
    }
}

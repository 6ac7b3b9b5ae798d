package io.unico.sdk.capture;

public final class SelfieCameraListener {
    public static void release() {
        LifecycleState state = LifecycleState.getInstance();
        state.clear();
    }
}

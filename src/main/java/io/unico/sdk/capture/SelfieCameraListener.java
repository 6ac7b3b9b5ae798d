/*
 * release resets shared capture state by calling CaptureBridge's static clear method.
 */
package io.unico.sdk.capture;

public final class SelfieCameraListener {
    public static void release() {
        CaptureBridge state = CaptureBridge.INSTANCE;
        CaptureBridge.clear();
    }
}

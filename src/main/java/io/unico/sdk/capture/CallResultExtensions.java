package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallResultExtensions {

    public static final getAccessibilityLiveRegion AcessoBioListener(getAccessibilityLiveRegion region, Function1 function) {
        return onSystemChangedTypeCameraTimeoutFaceInference(region, function);
    }

    public static final getAccessibilityLiveRegion onErrorAcessoBio(getAccessibilityLiveRegion region, Function1 function) {
        return onSystemClosedCameraTimeoutSession(region, function);
    }

    public static final getKeyDispatcherState onSystemChangedTypeCameraTimeoutFaceInference(getAccessibilityLiveRegion region) {
        return onSystemClosedCameraTimeoutSession(region);
    }

    private static final <T> getKeyDispatcherState onSystemClosedCameraTimeoutSession(getAccessibilityLiveRegion<T> region) {
        if (region instanceof getAccessibilityLiveRegion.onSystemChangedTypeCameraTimeoutFaceInference) {
            return ((getAccessibilityLiveRegion.onSystemChangedTypeCameraTimeoutFaceInference) region).AcessoBioListener();
        }
        return new getKeyDispatcherState("", null);
    }

    private static final <T> T AcessoBioListener(getAccessibilityLiveRegion<T> region) {
        if (region instanceof getAccessibilityLiveRegion.AcessoBioListener) {
            return (T) ((getAccessibilityLiveRegion.AcessoBioListener) region).onUserClosedCameraManually();
        }
        return null;
    }

    public static final Object onErrorAcessoBio(getAccessibilityLiveRegion region) {
        return AcessoBioListener(region);
    }

    private static final <T> getAccessibilityLiveRegion<T> onSystemChangedTypeCameraTimeoutFaceInference(getAccessibilityLiveRegion<T> region, Function1<? super T, Unit> function) {
        if (region instanceof getAccessibilityLiveRegion.AcessoBioListener) {
            function.invoke((T) ((getAccessibilityLiveRegion.AcessoBioListener) region).onUserClosedCameraManually());
        }
        return region;
    }

    private static final <T> getAccessibilityLiveRegion<T> onSystemClosedCameraTimeoutSession(getAccessibilityLiveRegion<T> region, Function1<? super getKeyDispatcherState, Unit> function) {
        if (region instanceof getAccessibilityLiveRegion.onSystemChangedTypeCameraTimeoutFaceInference) {
            function.invoke(((getAccessibilityLiveRegion.onSystemChangedTypeCameraTimeoutFaceInference) region).AcessoBioListener());
        }
        return region;
    }
}

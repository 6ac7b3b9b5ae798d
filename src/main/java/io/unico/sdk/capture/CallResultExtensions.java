/*
 * Static helpers over the two CallOutcome subclasses, dispatching with instanceof. The public
 * methods that take a Function1 run it only on the matching branch, the value for
 * AcessoBioListener and the CallFailure for onErrorAcessoBio. They return the same outcome, so
 * calls can be chained. The one-argument methods pull out the failure or the value instead.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallResultExtensions {

    public static final CallOutcome AcessoBioListener(CallOutcome region, Function1 function) {
        return onSystemChangedTypeCameraTimeoutFaceInference(region, function);
    }

    public static final CallOutcome onErrorAcessoBio(CallOutcome region, Function1 function) {
        return onSystemClosedCameraTimeoutSession(region, function);
    }

    public static final CallFailure onSystemChangedTypeCameraTimeoutFaceInference(CallOutcome region) {
        return onSystemClosedCameraTimeoutSession(region);
    }

    /**
     * A value outcome still yields a CallFailure rather than null: a new one with no cause.
     */
    private static final <T> CallFailure onSystemClosedCameraTimeoutSession(CallOutcome<T> region) {
        if (region instanceof CallOutcome.onSystemChangedTypeCameraTimeoutFaceInference) {
            return ((CallOutcome.onSystemChangedTypeCameraTimeoutFaceInference) region).AcessoBioListener();
        }
        return new CallFailure("", null);
    }

    /**
     * A failure outcome yields null, which onErrorAcessoBio(region) passes straight to its caller.
     */
    private static final <T> T AcessoBioListener(CallOutcome<T> region) {
        if (region instanceof CallOutcome.AcessoBioListener) {
            return (T) ((CallOutcome.AcessoBioListener) region).onUserClosedCameraManually();
        }
        return null;
    }

    public static final Object onErrorAcessoBio(CallOutcome region) {
        return AcessoBioListener(region);
    }

    private static final <T> CallOutcome<T> onSystemChangedTypeCameraTimeoutFaceInference(CallOutcome<T> region, Function1<? super T, Unit> function) {
        if (region instanceof CallOutcome.AcessoBioListener) {
            function.invoke((T) ((CallOutcome.AcessoBioListener) region).onUserClosedCameraManually());
        }
        return region;
    }

    /**
     * Hands the failure to the function and returns the outcome untouched either way.
     */
    private static final <T> CallOutcome<T> onSystemClosedCameraTimeoutSession(CallOutcome<T> region, Function1<? super CallFailure, Unit> function) {
        if (region instanceof CallOutcome.onSystemChangedTypeCameraTimeoutFaceInference) {
            function.invoke(((CallOutcome.onSystemChangedTypeCameraTimeoutFaceInference) region).AcessoBioListener());
        }
        return region;
    }
}

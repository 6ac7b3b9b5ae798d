package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class component6 {

    public static final ApiResult AcessoBioListener(ApiResult region, Function1 function) {
        return onSystemChangedTypeCameraTimeoutFaceInference(region, function);
    }

    public static final ApiResult onErrorAcessoBio(ApiResult region, Function1 function) {
        return onSystemClosedCameraTimeoutSession(region, function);
    }

    public static final ApiError onSystemChangedTypeCameraTimeoutFaceInference(ApiResult region) {
        return onSystemClosedCameraTimeoutSession(region);
    }

    private static final <T> ApiError onSystemClosedCameraTimeoutSession(ApiResult<T> region) {
        if (region instanceof ApiResult.Failure) {
            return ((ApiResult.Failure) region).error();
        }
        return new ApiError("");
    }

    private static final <T> T AcessoBioListener(ApiResult<T> region) {
        if (region instanceof ApiResult.Success) {
            return (T) ((ApiResult.Success) region).data();
        }
        return null;
    }

    public static final Object onErrorAcessoBio(ApiResult region) {
        return AcessoBioListener(region);
    }

    private static final <T> ApiResult<T> onSystemChangedTypeCameraTimeoutFaceInference(ApiResult<T> region, Function1<? super T, Unit> function) {
        if (region instanceof ApiResult.Success) {
            function.invoke((T) ((ApiResult.Success) region).data());
        }
        return region;
    }

    private static final <T> ApiResult<T> onSystemClosedCameraTimeoutSession(ApiResult<T> region, Function1<? super ApiError, Unit> function) {
        if (region instanceof ApiResult.Failure) {
            function.invoke(((ApiResult.Failure) region).error());
        }
        return region;
    }
}

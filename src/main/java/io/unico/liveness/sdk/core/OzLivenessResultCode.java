/*
 * Defines the integer codes a liveness run can end with, plus a check that groups the license
 * codes. SUCCESS is the only negative value, so it never clashes with an error code. The class has
 * one shared INSTANCE, and its static check takes a boxed code so that an absent result can be
 * passed.
 */
package io.unico.liveness.sdk.core;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Liveness result codes
 */
public final class OzLivenessResultCode {
    /**
     * Negative, while every error or cancel code below is 3 or higher, so a simple sign test
     * separates success from failure.
     */
    public static final int SUCCESS = -1;
    public static final int ERROR = 3;
    public static final int NO_ACTIONS_ERROR = 6;
    public static final int ATTEMPTS_EXHAUSTED_ERROR = 4;
    public static final int VIDEO_RECORD_ERROR = 5;
    public static final int FORCE_CLOSED = 7;
    public static final int DEVICE_HAS_NO_FRONT_CAMERA = 8;
    public static final int DEVICE_HAS_NO_MAIN_CAMERA = 9;
    public static final int DEVICE_CAMERA_CONFIGURATION_NOT_SUPPORTED = 10;
    public static final int FACE_ALIGNMENT_TIMEOUT = 12;
    public static final int USER_CLOSED_LIVENESS = 13;
    /**
     * Codes 14 through 32 form the license group: isOnlineLicenseResultCode returns true for each
     * value in that range and for none outside it.
     */
    public static final int INVALID_LICENSE_SERVER_REQUEST = 14;
    public static final int CHECK_LICENSE_TEMPORARY_ERROR = 15;
    public static final int CHECK_LICENSE_TIMEOUT = 16;
    public static final int INVALID_LICENSE_PRODUCT_ID = 17;
    public static final int LICENSE_REVOKED = 18;
    public static final int INVALID_LICENSE_KEY = 19;
    public static final int LICENSE_EXPIRED = 20;
    public static final int LICENSE_SUSPENDED = 21;
    public static final int LICENSE_METER_ATTRIBUTE_LIMIT_REACHED = 22;
    public static final int LICENSE_SERVER_NO_CONNECTION = 23;
    public static final int LICENSE_FRAUD_DETECTED = 24;
    /**
     * @deprecated Use {@link #CHECK_LICENSE_UNKNOWN_ERROR}
     */
    @Deprecated
    public static final int INVALID_LICENSE_SERVER_RESPONSE = 25;
    /**
     * Replaces deprecated code 25; both still count as online license codes.
     */
    public static final int CHECK_LICENSE_UNKNOWN_ERROR = 26;
    public static final int INVALID_LICENSE_DATA = 27;
    public static final int SYNC_CHECK_LICENSE_METHOD_USED = 28;
    public static final int LICENSE_BUNDLE_ERROR = 29;
    public static final int LICENSE_NOT_INITIALIZED = 30;
    public static final int LICENSE_PARSE_ERROR = 31;
    public static final int LICENSE_ACTIVATION_LIMIT_REACHED = 32;
    /**
     * Lies outside the 14–32 license range, so isOnlineLicenseResultCode returns false for it.
     */
    public static final int SECURITY_ERROR = 33;

    @NotNull
    public static final OzLivenessResultCode INSTANCE = new OzLivenessResultCode();

    /**
     * Private, so INSTANCE is the only object; the constants and the static check need none.
     */
    private OzLivenessResultCode() {}

    /**
     * @param resultCode Liveness result code
     * @return true if the result code comes from online license validation
     */
    @JvmStatic
    public static final boolean isOnlineLicenseResultCode(@Nullable Integer resultCode) {
        // A null code returns false before any unboxing happens. Otherwise the Integer is unboxed
        // and compared by value with each license constant. Example: 20 (LICENSE_EXPIRED) gives
        // true, and 7 (FORCE_CLOSED) gives false.
        return resultCode != null && (resultCode == INVALID_LICENSE_SERVER_REQUEST ||
                resultCode == CHECK_LICENSE_TEMPORARY_ERROR ||
                resultCode == CHECK_LICENSE_TIMEOUT ||
                resultCode == CHECK_LICENSE_UNKNOWN_ERROR ||
                resultCode == INVALID_LICENSE_PRODUCT_ID ||
                resultCode == LICENSE_REVOKED ||
                resultCode == INVALID_LICENSE_KEY ||
                resultCode == LICENSE_EXPIRED ||
                resultCode == LICENSE_SUSPENDED ||
                resultCode == LICENSE_METER_ATTRIBUTE_LIMIT_REACHED ||
                resultCode == LICENSE_SERVER_NO_CONNECTION ||
                resultCode == LICENSE_FRAUD_DETECTED ||
                resultCode == INVALID_LICENSE_SERVER_RESPONSE ||
                resultCode == LICENSE_ACTIVATION_LIMIT_REACHED ||
                resultCode == INVALID_LICENSE_DATA ||
                resultCode == SYNC_CHECK_LICENSE_METHOD_USED ||
                resultCode == LICENSE_BUNDLE_ERROR ||
                resultCode == LICENSE_NOT_INITIALIZED ||
                resultCode == LICENSE_PARSE_ERROR);
    }
}

package br.com.brilerel.haven.deviceprofiling.enums;

/** Where device profiling failed; each step has its own code. */
public enum DeviceProfilingErrorCodes {
    INIT(1), PREPARE_I(2), READ_I(3), COLLECT(4), COLLECT_CALL(5), PREPARE_E(6), SEND_EVENT(7), RETRY_MAX(8),
    HSE_R(9), HSE_READ(10);

    private final int errorCode;

    DeviceProfilingErrorCodes(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

package br.com.brilerel.haven.deviceprofiling.enums;

/** The outcome of a device-profiling call. */
public enum DeviceProfilingResponseCodes {
    NONE, OK, ERROR, FINISHED
}

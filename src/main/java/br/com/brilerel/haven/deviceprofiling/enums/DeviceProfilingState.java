package br.com.brilerel.haven.deviceprofiling.enums;

/** The life of a device-profiling session. */
public enum DeviceProfilingState {
    NONE, INITIALIZING, READY, CLOSED
}

package br.com.brilerel.haven.deviceprofiling.enums;

/** The two events device profiling sends: the session's start and the collected data. */
public enum DeviceProfilingEventType {
    INIT, EVENT
}

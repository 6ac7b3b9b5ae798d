package br.com.brilerel.haven.deviceprofiling;

/** The outcome of a call to the session-store server. */
public enum HSEResponseCodes {
    OK, ERROR
}

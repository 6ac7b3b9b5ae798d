package br.com.brilerel.haven.deviceprofiling.enums;

/** The profiling server's environments: production and user-acceptance testing. */
public enum EnvTypes {
    PROD, UAT
}

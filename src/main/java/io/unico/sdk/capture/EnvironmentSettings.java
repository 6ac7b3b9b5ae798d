package io.unico.sdk.capture;

/** What IAcessoBioTheme.getEnvironment gives for a configuration. */
public final class EnvironmentSettings {}

package io.unico.sdk.capture;

/** What an ObservationValidator checks. */
public final class Observation {}

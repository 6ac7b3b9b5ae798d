package io.unico.sdk.capture;

/** What a MeasurementValidator checks. */
public final class Measurement {}

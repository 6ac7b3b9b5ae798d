package io.unico.sdk.capture;

/** What a MetricValidator checks. */
public final class Metric {}

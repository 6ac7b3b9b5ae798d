package io.unico.sdk.capture;

/** What a SignalValidator checks. */
public final class Signal {}

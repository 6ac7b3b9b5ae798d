package io.unico.sdk.capture;

/** What a SampleValidator checks. */
public final class Sample {}

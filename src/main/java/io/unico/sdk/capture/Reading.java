package io.unico.sdk.capture;

/** What a ReadingValidator checks. */
public final class Reading {}

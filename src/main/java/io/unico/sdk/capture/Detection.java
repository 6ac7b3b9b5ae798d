package io.unico.sdk.capture;

/** One detection of the list a DetectionListValidator checks. */
public final class Detection {}

package io.unico.sdk.capture;

/** What a RegionValidator checks. */
public final class Region {}

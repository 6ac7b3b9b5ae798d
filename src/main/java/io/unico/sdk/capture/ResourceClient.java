package io.unico.sdk.capture;

/** The client a ResourceLoader loads through. */
public final class ResourceClient {}

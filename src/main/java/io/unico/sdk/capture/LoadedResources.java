package io.unico.sdk.capture;

/** What a ResourceLoader loads. */
public final class LoadedResources {}

package io.unico.sdk.capture;

/** What a ResolutionProvider resolves. */
public final class Resolution {}

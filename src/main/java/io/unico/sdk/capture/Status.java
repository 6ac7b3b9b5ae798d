package io.unico.sdk.capture;

/** What a StatusUseCase answers. */
public final class Status {}

package io.unico.sdk.capture;

/** What a ProgressUseCase answers. */
public final class Progress {}

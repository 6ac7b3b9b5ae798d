package io.unico.sdk.capture;

/** What an Opener opens. */
public final class FileRequest {}

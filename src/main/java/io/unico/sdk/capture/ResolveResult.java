package io.unico.sdk.capture;

/** What an async resolver answers (AsyncCaptureResolver, AsyncResolver). */
public final class ResolveResult<T> {}

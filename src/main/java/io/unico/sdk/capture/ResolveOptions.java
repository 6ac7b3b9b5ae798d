package io.unico.sdk.capture;

/** What an async resolver is given or gives (AsyncCaptureResolver, AsyncResolver). */
public final class ResolveOptions {}

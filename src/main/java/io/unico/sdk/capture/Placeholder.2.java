package io.unico.sdk.capture;

public final class Placeholder {
}

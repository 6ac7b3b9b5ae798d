package io.unico.sdk.capture;

public final class Marker {
}

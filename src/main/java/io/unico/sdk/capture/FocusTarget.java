package io.unico.sdk.capture;

/** The target a FocusStateProvider hands focus to. */
public final class FocusTarget {}

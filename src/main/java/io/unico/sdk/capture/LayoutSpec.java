package io.unico.sdk.capture;

/** What a LayoutSpecProvider provides. */
public final class LayoutSpec {}

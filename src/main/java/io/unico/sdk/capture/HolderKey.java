package io.unico.sdk.capture;

/** The key an ObjectHolder converts to its object. */
public final class HolderKey {}

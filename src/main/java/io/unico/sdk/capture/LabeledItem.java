package io.unico.sdk.capture;

/** The item a LabelProvider labels. */
public final class LabeledItem {}

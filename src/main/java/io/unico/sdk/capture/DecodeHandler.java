package io.unico.sdk.capture;

/** The handler a Decoder is given with the bytes it decodes. */
public interface DecodeHandler {}

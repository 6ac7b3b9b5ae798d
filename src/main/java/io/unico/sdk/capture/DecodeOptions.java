package io.unico.sdk.capture;

/** Options a Decoder / PayloadDecoder takes with the bytes it decodes. */
public final class DecodeOptions {}

package io.unico.sdk.capture;

/** The body of an authorized request's answer (AuthorizedRequestSender, DecodedJWT). */
public final class ResponsePayload {}

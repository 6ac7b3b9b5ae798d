package io.unico.sdk.capture;

/** The result of a DecodedJWT request, holding its payload type. */
public final class ResponseResult<T> {}

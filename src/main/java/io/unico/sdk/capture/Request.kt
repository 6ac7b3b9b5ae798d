package io.unico.sdk.capture

/** A request a [RequestHandler] handles (RequestHandlerAdapter passes it on). */
interface Request

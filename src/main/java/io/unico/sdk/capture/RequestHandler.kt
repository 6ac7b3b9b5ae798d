package io.unico.sdk.capture

/** Handles a [Request] and answers whether it succeeded (RequestHandlerAdapter). */
interface RequestHandler {
    suspend fun handle(input: Request): Outcome<Boolean>
}

/*
 * Adapts a RequestHandler to AsyncHandler: input is cast to Request, where a non-Request throws,
 * and the Boolean Outcome is returned unchanged.
 */
package io.unico.sdk.capture

internal class RequestHandlerAdapter(

    private val handler: RequestHandler

) : AsyncHandler {

    private suspend fun handleRequest(input: Request): Outcome<Boolean> {
        return handler.handle(input)
    }

    override suspend fun handle(input: Any): Outcome<out Any> {
        return handleRequest(input as Request)
    }
}

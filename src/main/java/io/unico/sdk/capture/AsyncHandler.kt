package io.unico.sdk.capture

/** Handles one input and answers with its [Outcome] (RequestHandlerAdapter). */
interface AsyncHandler {
    suspend fun handle(input: Any): Outcome<out Any>
}

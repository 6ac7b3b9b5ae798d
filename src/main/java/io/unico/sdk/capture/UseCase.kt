package io.unico.sdk.capture

interface UseCase<I, O> {
    fun execute(args: I): O
}

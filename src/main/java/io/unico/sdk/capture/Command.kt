package io.unico.sdk.capture

/** A use case under the name Invoker gives it (as ValueCheck is one under its own). */
interface Command<I, O> : UseCase<I, O>

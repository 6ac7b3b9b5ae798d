package io.unico.sdk.capture

/** Sends an event; true where it was sent (SessionEvaluator, SdkInjectionLoader). */
interface EventUseCase : UseCase<EventPayload, Boolean>

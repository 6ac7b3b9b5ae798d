package io.unico.sdk.capture

/** What a turn-screen-on event carries to the listeners (SetTurnScreenOnDispatcher hands it on as it is). */
interface TurnScreenOnPayload

package io.unico.sdk.capture

/** The highlight settings a pending transition's activity runs with; TransitionProvider resolves them from the Injector. */
interface HighlightSettings

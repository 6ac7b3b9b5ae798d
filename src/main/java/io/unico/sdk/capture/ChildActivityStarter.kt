package io.unico.sdk.capture

/** Starts a child activity of a screen transition, one of the core dependencies TransitionProvider resolves from the Injector. */
interface ChildActivityStarter

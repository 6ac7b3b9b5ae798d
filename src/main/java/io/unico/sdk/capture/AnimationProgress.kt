package io.unico.sdk.capture

/** The progress of a screen transition's animation, one of the core dependencies TransitionProvider resolves from the Injector. */
interface AnimationProgress

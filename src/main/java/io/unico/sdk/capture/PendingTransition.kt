package io.unico.sdk.capture

/** A transition to an activity, with what that activity runs with (TransitionProvider builds it for the Injector). */
class PendingTransition(dependencies: ActivityDependencies)

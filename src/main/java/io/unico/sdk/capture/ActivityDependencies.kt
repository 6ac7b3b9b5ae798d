package io.unico.sdk.capture

/** What a PendingTransition's activity runs with: the core dependencies, where its result goes and what finishes it. */
class ActivityDependencies(
    core: CoreDependencies,
    result: ResultHolder,
    finisher: TransitionFinisher,
)

package io.unico.sdk.capture

/** What a PendingTransition's activity runs with: the core dependencies, where its result goes and what finishes it. */
class ActivityDependencies(
    private val core: CoreDependencies,
    private val result: ResultHolder,
    private val finisher: TransitionFinisher,
)

package io.unico.sdk.capture

/** What a pending transition's activity needs from the Injector (TransitionProvider resolves each). */
class CoreDependencies(
    private val highlight: HighlightSettings,
    private val progress: AnimationProgress,
    private val drawingCache: DrawingCache,
    private val activityStarter: ChildActivityStarter,
)

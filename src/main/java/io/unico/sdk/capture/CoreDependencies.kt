package io.unico.sdk.capture

/** What a pending transition's activity needs from the Injector (TransitionProvider resolves each). */
class CoreDependencies(
    highlight: HighlightSettings,
    progress: AnimationProgress,
    drawingCache: DrawingCache,
    activityStarter: ChildActivityStarter,
)

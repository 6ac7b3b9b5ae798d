package io.unico.sdk.capture

/** What ProviderRegistry registers UnlockCanvasProvider under: the [CanvasController] it builds. */
interface CanvasUnlocker

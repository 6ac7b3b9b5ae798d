package io.unico.sdk.capture

/** The resolver UnlockCanvasProvider finds in the service locator and hands to the [CanvasController]. */
interface AttributeResolver

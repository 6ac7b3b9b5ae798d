package io.unico.sdk.capture

/** What WillNotCacheDrawingAction resolves from the locator. */
interface ClickableComponent

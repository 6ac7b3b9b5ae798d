package io.unico.sdk.capture

/** What ClickableComponentProvider resolves from the locator. */
interface ClickableComponent

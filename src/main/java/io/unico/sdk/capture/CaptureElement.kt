package io.unico.sdk.capture

/** What VerticalScrollbarLambda makes for the locator. */
class CaptureElement

package io.unico.sdk.capture

/** Wraps the registered Intent (IntentWrapperFactory). */
class DefaultIntentWrapper(private val intent: android.content.Intent) : IntentWrapper

package io.unico.sdk.capture

/** Wraps the registered Intent (IntentWrapperFactory). */
class DefaultIntentWrapper(intent: android.content.Intent) : IntentWrapper

package io.unico.sdk.capture

/** The text a closed capture hands to its listeners (TextClosedNotifier). */
interface CapturedText

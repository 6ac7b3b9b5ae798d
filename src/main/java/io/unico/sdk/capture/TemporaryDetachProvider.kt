package io.unico.sdk.capture

/** One of the providers FocusStateFactory looks up for the focus state. */
interface TemporaryDetachProvider

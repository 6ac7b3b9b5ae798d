package io.unico.sdk.capture

/** What an [Invoker] is run with. */
interface CommandInput

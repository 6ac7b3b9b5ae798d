package io.unico.sdk.capture

/** The executor an [ExecutorSource] provides. */
interface SdkExecutor

package io.unico.sdk.capture

/** The lock-task state IAcessoBioBuilder.isLockTaskReady checks; no file names its members. */
interface LockTaskState

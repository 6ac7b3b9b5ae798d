package io.unico.sdk.capture

/** The result of an executed request or command (RequestExecutor, CommandExecutor). */
interface CallResult<T>

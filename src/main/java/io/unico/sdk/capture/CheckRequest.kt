package io.unico.sdk.capture

/** What DirectoryChecker hands its RequestChecker to check. */
interface CheckRequest

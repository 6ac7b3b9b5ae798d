package io.unico.sdk.capture

/** What an [AudioRepository] request gives; no file names its members. */
interface MappedResult

package io.unico.sdk.capture

/** The audio format an [AudioRepository] request names; no file names its members. */
interface RequestFormat

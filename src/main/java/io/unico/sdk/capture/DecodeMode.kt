package io.unico.sdk.capture

/** What a decoded value is used as. */
enum class DecodeMode { COMPONENT_NAME }

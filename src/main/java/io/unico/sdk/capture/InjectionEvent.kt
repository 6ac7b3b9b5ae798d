package io.unico.sdk.capture

/** What the injection loader reports: loaded, failed at start, or which injection's result. */
enum class InjectionEvent { LOADED, start, PRIMARY_RESULT, SECONDARY_RESULT, TERTIARY_RESULT }

package io.unico.sdk.capture

/** Whether a looked-up component was configured by the host or falls back to the system's. */
enum class LookupType { Configured, SystemDefault }

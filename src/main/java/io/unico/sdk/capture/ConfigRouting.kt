/*
 * Routes config inputs and capture configs to the matching ConfigResultSink callback, and reports
 * INVALID_CONFIG when no case applies.
 */
package io.unico.sdk.capture

internal fun ConfigResultSink.applyInput(input: ConfigInput) {
    // Any ConfigInput subtype not matched by one of the three cases falls through to an
    // INVALID_CONFIG error.
    when (input) {
        is JsonConfigInput -> acceptJsonInput(input)
        is DataSourceConfigInput -> acceptDataSourceInput(input)
        is CustomConfigInput -> acceptCustomInput(input)
        else -> acceptError(ConfigError.INVALID_CONFIG)
    }
}

internal fun ConfigResultSink.applyCaptureConfig(info: CaptureConfig) {
    // The checks run in order: a complete config wins over a partial one, and a config that is
    // neither reports an error.
    when {
        info.isComplete() -> acceptCompleteConfig(info)
        info.hasResolvedValue() -> acceptPartialConfig(info)
        else -> acceptError(ConfigError.INVALID_CONFIG)
    }
}

private fun CaptureConfig.isComplete(): Boolean {
    if (projectNumber().isNullOrBlank()) return false
    if (projectId().isNullOrBlank()) return false
    if (clientInfo()?.appId().isNullOrBlank()) return false
    if (clientInfo()?.packageName().isNullOrBlank()) return false
    if (clientInfo()?.hostInfo().isNullOrBlank()) return false
    // The last value is only reachable through the generated static accessor.
    val resolved = CaptureConfig.resolve(
        arrayOf<Any?>(this), 16304723, -16304723, System.identityHashCode(this)
    ) as String?
    return !resolved.isNullOrBlank()
}

/**
 * Partial acceptance needs only the value from resolve, not any of the five accessors checked for
 * completeness.
 */
private fun CaptureConfig.hasResolvedValue(): Boolean {
    val resolved = CaptureConfig.resolve(
        arrayOf<Any?>(this), 16304723, -16304723, System.identityHashCode(this)
    ) as String?
    return !resolved.isNullOrBlank()
}

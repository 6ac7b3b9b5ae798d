package io.unico.sdk.capture

/** The device's environment as DeviceEnvironmentCollector gathers it: its own checks, then what its [DeviceInfoSource] reports. */
data class DeviceEnvironment(
    val noKeyboard: Boolean,
    val developmentEnabled: Boolean,
    val storageMatches: Boolean,
    val firstValue: Any?,
    val secondValue: Any?,
    val settingName: String,
    val thirdValue: Any?,
    val fourthValue: Any?,
    val fifthValue: Any?,
)

package io.unico.sdk.capture

/** Why the capture's configuration could not be had: the config file, its parsing or its content. */
class ConfigError(val message: String) {
    companion object {
        @JvmField val INVALID_CONFIG = ConfigError("INVALID_CONFIG")
        @JvmField val EMPTY_ASSET_NAME = ConfigError("EMPTY_ASSET_NAME")
        @JvmField val ASSET_READ_FAILED = ConfigError("ASSET_READ_FAILED")
    }
}

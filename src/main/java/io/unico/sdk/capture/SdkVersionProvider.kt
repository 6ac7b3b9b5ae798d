package io.unico.sdk.capture

/** Gives the Android SDK level PlatformCompatFactory chooses by. */
interface SdkVersionProvider {
    fun sdkInt(): Int
}

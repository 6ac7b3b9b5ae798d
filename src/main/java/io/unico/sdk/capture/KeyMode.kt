package io.unico.sdk.capture

sealed class KeyMode {

    class Fixed(val value: Int) : KeyMode()
}

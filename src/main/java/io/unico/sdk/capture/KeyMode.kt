/*
 * A sealed mode whose one variant, Fixed, is built from an Int value.
 */
package io.unico.sdk.capture

sealed class KeyMode {

    class Fixed(value: Int) : KeyMode()
}

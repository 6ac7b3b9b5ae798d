/*
 * Gives, through defaultMode(), the KeyMode to use when none is chosen.
 */
package io.unico.sdk.capture

interface KeyModeSource {

    fun defaultMode(): KeyMode
}

/*
 * Tells through isSet whether a flag is set, as a non-null Boolean.
 */
package io.unico.sdk.capture

interface FlagSource {

    fun isSet(): Boolean
}

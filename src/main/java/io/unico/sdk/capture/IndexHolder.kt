/*
 * A mutable int passed by reference, so a helper called by reflection can advance the loop
 * position in decryptChars.
 */
package io.unico.sdk.capture

class IndexHolder {
    @JvmField
    var index = 0
}

/*
 * Keeps a TextRepository in a private field and exposes no members.
 */
package io.unico.sdk.capture

class SecondTakePictureButtonHolder(
    button: TextRepository,
) {
    private val button: TextRepository = button
}

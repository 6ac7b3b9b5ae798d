/*
 * Gives the title as a string that is never null.
 */
package io.unico.sdk.capture

interface TitleProvider {
    fun provideTitle(): String
}

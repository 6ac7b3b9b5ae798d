/*
 * Maps a MappingInput to a value of any type that is never null.
 */
package io.unico.sdk.capture

interface MappingSource {

    fun map(input: MappingInput): Any
}

/*
 * Maps one value of any type, null included, to another value or null.
 */
package io.unico.sdk.capture

interface InputMapper {

    fun map(input: Any?): Any?
}

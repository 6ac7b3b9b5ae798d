/*
 * Checks a string that may be null and answers true or false.
 */
package io.unico.sdk.capture

interface ValueChecker {
    fun check(value: String?): Boolean
}

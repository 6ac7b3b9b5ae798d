/*
 * Provides one object for wall-clock reads that returns System.currentTimeMillis(). @JvmStatic
 * lets Java call it without going through INSTANCE.
 */
package io.unico.sdk.capture

object TimeProvider {
    @JvmStatic
    fun currentTimeMillis() = System.currentTimeMillis()
}

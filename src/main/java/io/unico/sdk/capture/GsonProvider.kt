/*
 * Hands out a new Gson instance on each call, either as a function value or directly.
 */
package io.unico.sdk.capture

import com.google.gson.Gson

internal object GsonProvider: () -> Any? {
    override  fun invoke() : Any{ return gson() }
    fun gson() : Gson {
       return Gson()
    }

}

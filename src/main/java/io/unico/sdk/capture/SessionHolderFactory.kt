/*
 * Builds a ContextSession from the caller's context, options and callback, attaches it to the
 * shared SessionHolder instance and returns it.
 */
package io.unico.sdk.capture

import android.content.Context

object SessionHolderFactory {

    @JvmStatic
    fun create(
        context: Context,
        options: SessionOptions,
        callback: SessionCallback
    ): SessionHolder {

        val holder = SessionHolder.instance
        val request =
            ContextSession(
                context,
                options,
                null,
                callback
            )

        holder.attach(request)
        // Every call returns the same SessionHolder.instance object that attach was called on.
        return holder
    }
}

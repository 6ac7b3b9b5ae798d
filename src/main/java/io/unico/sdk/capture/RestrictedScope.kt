/*
 * Serves as a coroutine scope whose context is just the injected dispatcher, so coroutines
 * launched from it run there.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

internal class RestrictedScope(
    private val baseContext: ContextProvider,
    private val cacheDir: CacheProvider,
    private val dispatcher: CoroutineDispatcher
) : ScopedComponent, CoroutineScope {
    /**
     * The context holds no Job, so coroutines launched here get no shared parent that could cancel
     * them together.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatcher

}

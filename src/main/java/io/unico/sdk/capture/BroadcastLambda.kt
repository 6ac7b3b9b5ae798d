/*
 * A zero-argument function object whose invoke returns the sendBroadcast value built by
 * bindIsolatedService.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object BroadcastLambda : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any = createBroadcast()

    fun createBroadcast(): sendBroadcast =
        bindIsolatedService()
}

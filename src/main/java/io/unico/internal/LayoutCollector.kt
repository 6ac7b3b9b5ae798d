/*
 * Adapts a flow collector so each emitted value is cast to LayoutState and passed, with the
 * request, to OzContext.dispatch.
 */
package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector

internal class LayoutCollector<T>(private val request: OzContext) : FlowCollector<T> {
    private suspend fun collectLayout(layout: LayoutState) {
        OzContext.dispatch(arrayOf<Any?>(request, layout), -1994218060, 1994218062, System.currentTimeMillis().toInt())
    }

    override suspend fun emit(value: T) {
        collectLayout(value as LayoutState)
    }
}

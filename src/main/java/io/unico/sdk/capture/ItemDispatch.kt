/*
 * Forwards the whole queued-item list, unchanged, to ItemDispatcher.dispatch.
 */
package io.unico.sdk.capture

fun dispatchAll(list: List<QueuedItem>) {
    ItemDispatcher.dispatch(list)
}

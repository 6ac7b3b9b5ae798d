package io.unico.sdk.capture

/** Takes the action settings each freshly fetched session URL carries (CachedSessionUrlLoader hands them on). */
fun interface ActionHandler {
    fun update(settings: ActionSettings)
}

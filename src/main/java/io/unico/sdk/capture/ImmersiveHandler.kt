package io.unico.sdk.capture

/**
 * Passes the map payload of an event to the repository.
 */
class ImmersiveHandler(private val repository: Repository) : Handler {

    override fun handle(input: Event): Any = when (input.type()) {
        Event.Type.DATA -> handleData(input)
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleData(input: Event): Any = when (input.format()) {
        Event.Format.MAP -> repository.fromMap(input.payload()!! as Map<String, Any?>)
    }

}

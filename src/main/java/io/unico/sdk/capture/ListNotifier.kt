package io.unico.sdk.capture

/** Calls all stored listeners synchronously with the received list */
internal class ListNotifier(private val source: ListenerSource) : ListHandler {
    override fun process(item: List<ListItem>?): Boolean? {
        return item?.let { notifyListeners(it) }
    }

    private fun notifyListeners(item: List<ListItem>): Boolean {
        source.listeners().forEach {
            it.onEvent(EventType.LIST_EVENT.key(), item)
        }

        return true
    }
}

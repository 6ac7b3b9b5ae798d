package io.unico.sdk.capture

/** Calls all stored listeners synchronously with the received item */
internal class TaskNotifier(private val source: ListenerSource) : TaskHandler {
    override fun process(item: TaskItem?): Boolean? {
        return item?.let { dispatch(it) }
    }

    private fun dispatch(item: TaskItem): Boolean {
        source.listeners().forEach {
            it.onEvent(EventType.ITEM_EVENT.key(), item)
        }

        return true
    }
}

package io.unico.sdk.capture

/** Takes one item for the listeners; answers whether it was handled, null for no item. */
fun interface TaskHandler {
    fun process(item: TaskItem?): Boolean?
}

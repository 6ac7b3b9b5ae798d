package io.unico.sdk.capture

/** Takes a list of items for the listeners; answers whether it was handled, null for no list. */
fun interface ListHandler {
    fun process(item: List<ListItem>?): Boolean?
}

package io.unico.sdk.capture

class ListCallbackAdapter(
    private val callback: StringListStore,
) : ListHandler {

    override fun execute(input: List<String>): Boolean {
        callback.storeList(input)
        return true
    }
}

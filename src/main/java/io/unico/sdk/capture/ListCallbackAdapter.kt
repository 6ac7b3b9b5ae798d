package io.unico.sdk.capture

class ListCallbackAdapter(
    private val callback: StringListStore,
) : StringListHandler {

    override fun execute(input: List<String>): Boolean {
        callback.storeList(input)
        return true
    }
}

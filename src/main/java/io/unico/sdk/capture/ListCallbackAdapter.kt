/*
 * Implements StringListHandler by saving each received list into a StringListStore.
 */
package io.unico.sdk.capture

class ListCallbackAdapter(
    private val store: StringListStore,
) : StringListHandler {

    override fun execute(input: List<String>): Boolean {
        store.storeList(input)
        // Reports success whatever the store did with the list.
        return true
    }
}

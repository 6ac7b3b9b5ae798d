/*
 * Delegates each suspending load to the DataRepository and returns its result, which may be null.
 */
package io.unico.sdk.capture

class UnicoCheckLoader(
    private val flagListDataListener: DataRepository,
) : DataLoader {

    override suspend fun load(): LoadedData? {
        return flagListDataListener.load()
    }

}

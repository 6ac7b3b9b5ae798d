package io.unico.sdk.capture

/**
 * Interface for reading and saving a list of items
 */
interface ItemStore {
    /**
     * Function will return the stored items
     */
    fun readItems(): List<String?>?

    /**
     * Function responsible for saving the data
     * @param data List<String> of the data to be stored
     */
    fun saveItems(data: List<String>): Boolean
}

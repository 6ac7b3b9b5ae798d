/*
 * Keeps the step list and a key-value map in memory, serving both the item-list and the
 * typed-value store interfaces from one object.
 */
package io.unico.sdk.capture

/**
 * Classe responsável por armazenar as etapas e os valores do processo.
 * */
class CaptureDataStore : ItemStore, ExtraStore {

    private var pageList: List<String>? = null
    private val values: MutableMap<String, Any> = mutableMapOf()

    override fun <T> get(key: String): T? = this.values[key] as? T

    override fun readItems(): List<String>? = this.pageList

    override fun saveItems(list: List<String>): Boolean  = this.apply {
        this.pageList = list
    }.let { true }

    override fun <T> put(key: String, value: T?) {
        // Null is ignored, so put never removes an existing key.
        value?.let {
            this.values[key] = it
        }
    }
    
}

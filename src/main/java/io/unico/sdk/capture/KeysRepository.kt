/*
 * load gives a list of string keys or null, and save takes a list.
 */
package io.unico.sdk.capture

interface KeysRepository {

    fun load(): List<String>?

    fun save(keys: List<String>)
}

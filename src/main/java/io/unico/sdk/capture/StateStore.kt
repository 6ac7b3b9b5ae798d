/*
 * Stores a value, which may be null, under a string key; SessionTheme's flags are kept here.
 */
package io.unico.sdk.capture

interface StateStore {
    fun storeValue(key: String, value: Any?)
}

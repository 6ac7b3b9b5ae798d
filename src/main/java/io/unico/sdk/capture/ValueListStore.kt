package io.unico.sdk.capture

/** A store of values listed under a key (PreferencesListStore keeps it in SharedPreferences). */
interface ValueListStore {
    /** Drops every stored value. */
    fun onErrorAcessoBio(value: String)

    /** Adds the entry's value to the list under its key; true when it was stored. */
    fun onSystemClosedCameraTimeoutSession(entry: KeyedValue): Boolean

    /** The values stored under the key, or null when there are none. */
    fun onUserClosedCameraManually(key: String): MutableList<Any?>?
}

package io.unico.sdk.capture

/** Keeps a list of strings: ListCallbackAdapter stores it, SdkInjectionLoader reads it back. */
interface StringListStore {
    fun storeList(list: List<String>)

    fun storedList(): List<String>?
}

package io.unico.sdk.capture

import com.google.gson.Gson

/** The [AttributeMap] LazyAttributeMap builds over the [AttributeStore] and the Gson it finds in the service locator. */
class GsonAttributeMap(store: AttributeStore, gson: Gson) : AttributeMap {
    companion object
}

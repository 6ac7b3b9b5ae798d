package io.unico.sdk.capture

/** A store of values by key, as MapValueStore keeps them: the Java key-value storage contract [Store]. */
typealias ValueStore = Store

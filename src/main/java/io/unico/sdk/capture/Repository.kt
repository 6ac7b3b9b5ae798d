package io.unico.sdk.capture

/** Builds a value from the map an [Event] carries (ImmersiveHandler hands it on). */
interface Repository {
    fun fromMap(map: Map<String, Any?>): Any
}

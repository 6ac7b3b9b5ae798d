package io.unico.sdk.capture

/** A component lookup's answer: where it looked, whether it found a configured one, and its class. */
class LookupResult(val source: LookupSource, val type: LookupType, val componentClass: Class<*>?)

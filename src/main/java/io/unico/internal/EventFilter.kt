package io.unico.internal

/** Which events the logger keeps, from the fewest to the most: a filter accepts its own kind and every kind before it. */
enum class EventFilter {
    CLOSURE, DEFAULT, LOG;

    fun accepts(kind: EventFilter): Boolean = kind.ordinal <= ordinal
}

package io.unico.sdk.capture

/** An item a ListCollector keeps in its stores. */
interface CollectedItem

package io.unico.sdk.capture

/** The map LazyAttributeMap builds (a GsonAttributeMap over the [AttributeStore]) and LazyStyleableData builds on. */
interface AttributeMap

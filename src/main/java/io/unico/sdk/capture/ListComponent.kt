package io.unico.sdk.capture

/** A component made of a list of items (the loader supplies it empty). */
class ListComponent(items: List<Any>)

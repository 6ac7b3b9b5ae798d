package io.unico.sdk.capture

/** The attribute an [AttributeValidator] checks. */
interface Attribute

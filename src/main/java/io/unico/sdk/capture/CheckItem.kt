package io.unico.sdk.capture

/** An item of the list a ListCheck checks. */
interface CheckItem

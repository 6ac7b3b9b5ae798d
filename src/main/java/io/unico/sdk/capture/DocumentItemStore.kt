package io.unico.sdk.capture

/** The store of the document capture's items, registered in the locator under its own type. */
interface DocumentItemStore : ItemStore

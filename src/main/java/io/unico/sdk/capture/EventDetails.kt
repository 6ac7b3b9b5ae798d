package io.unico.sdk.capture

/** The details an event is built with and forwarded to the listeners. */
class EventDetails

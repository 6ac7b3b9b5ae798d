package io.unico.internal

/** What UnicoApi.createEventSession sends. Its fields are not in the tree: it holds none, and nothing sends it. */
class EventSessionRequest

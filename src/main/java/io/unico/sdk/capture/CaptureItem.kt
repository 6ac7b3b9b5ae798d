package io.unico.sdk.capture

/** One item of the capture that the item sources fetch and the holders and forwarders pass on. */
class CaptureItem : Candidate, LookupItem

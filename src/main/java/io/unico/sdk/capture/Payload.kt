package io.unico.sdk.capture

class Payload(val content: String)

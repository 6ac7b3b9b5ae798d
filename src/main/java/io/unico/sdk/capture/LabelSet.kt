package io.unico.sdk.capture

class LabelSet(val first: String, val second: String, val third: String)

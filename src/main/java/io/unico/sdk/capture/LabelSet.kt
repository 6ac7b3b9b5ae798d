package io.unico.sdk.capture

class LabelSet(first: String, second: String, third: String)

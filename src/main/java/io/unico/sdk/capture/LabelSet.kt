package io.unico.sdk.capture

/** The three label names LabelSetProvider.listener() gives. */
class LabelSet(first: String, second: String, third: String)

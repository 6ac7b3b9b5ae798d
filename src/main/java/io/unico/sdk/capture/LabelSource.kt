package io.unico.sdk.capture

/** Gives the two numbers LabelPairFactory pairs; null where a value is missing. */
interface LabelSource {
    fun firstValue(): Double?
    fun secondValue(): Double?
}

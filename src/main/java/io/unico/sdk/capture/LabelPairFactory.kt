package io.unico.sdk.capture

object LabelPairFactory {

    /**
     * Creates a [DoublePair] from the given [LabelSource].
     * Missing values, or a `null` source, give 0.0.
     */
    @JvmStatic
    fun createLabel(source: LabelSource?): DoublePair {
        return DoublePair(
            source?.firstValue() ?: 0.0,
            source?.secondValue() ?: 0.0
        )
    }
}

package io.unico.internal

/**
 * Product of first two features lambda the third feature is subtracted from.
 */
internal object ProductMinusThirdLambda : (FloatArray) -> Float {
    /**
     * Needs at least three scores; example: [2, 3, 1] gives 5.
     */
    override fun invoke(featureScores: FloatArray): Float =
        featureScores[0] * featureScores[1] - featureScores[2]
}

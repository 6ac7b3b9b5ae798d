package io.unico.internal

/**
 * Average when exactly 10 features are used lambda.
 */
internal object AverageIfTenLambda : (FloatArray) -> Float {
    /**
     * Any size other than exactly ten returns 0f, not a partial average.
     */
    override fun invoke(featureScores: FloatArray): Float =
        if (featureScores.size == 10) featureScores.average().toFloat() else 0f
}

package io.unico.internal

/**
 * Average lambda. Returns the average of feature scores.
 */
internal object AverageLambda : (FloatArray) -> Float {
    /**
     * An empty array averages to NaN rather than throwing an exception.
     */
    override fun invoke(featureScores: FloatArray): Float = featureScores.average().toFloat()
}

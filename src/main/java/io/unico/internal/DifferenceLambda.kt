/*
 * Subtracts the second feature score from the first, e.g. [5, 3] gives 2.
 */
package io.unico.internal

/**
 * Difference lambda.
 */
internal object DifferenceLambda : (FloatArray) -> Float {
    override fun invoke(featureScores: FloatArray): Float = featureScores[0] - featureScores[1]
}

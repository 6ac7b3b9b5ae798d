/*
 * Picks the larger of the first two feature scores.
 */
package io.unico.internal

import kotlin.math.max

/**
 * Maximum of first two features lambda.
 */
internal object MaxOfFirstTwoLambda : (FloatArray) -> Float {
    override fun invoke(featureScores: FloatArray): Float {
        val first = featureScores[0]
        // Negative infinity never wins the comparison, so a single score comes back unchanged.
        val second = if (featureScores.size > 1) featureScores[1] else Float.NEGATIVE_INFINITY
        return max(first, second)
    }
}

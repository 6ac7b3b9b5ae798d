/*
 * Picks the smaller of the first two feature scores.
 */
package io.unico.internal

import kotlin.math.min

/**
 * Minimum of first two features lambda.
 */
internal object MinOfFirstTwoLambda : (FloatArray) -> Float {
    override fun invoke(featureScores: FloatArray): Float {
        val first = featureScores[0]
        // With only one score this fallback leaves it unchanged, unless that score is positive
        // infinity.
        val second = if (featureScores.size > 1) featureScores[1] else Float.MAX_VALUE
        return min(first, second)
    }
}

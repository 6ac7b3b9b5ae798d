/*
 * Returns the magnitude of the first feature score and ignores the rest.
 */
package io.unico.internal

import kotlin.math.abs

/**
 * Absolute value lambda.
 */
internal object AbsoluteValueLambda : (FloatArray) -> Float {
    override fun invoke(featureScores: FloatArray): Float = abs(featureScores[0])
}

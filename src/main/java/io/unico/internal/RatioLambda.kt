/*
 * Divides the first feature score by the second; float division by zero gives infinity or NaN.
 */
package io.unico.internal

/**
 * Ratio lambda.
 */
internal object RatioLambda : (FloatArray) -> Float {
    override fun invoke(featureScores: FloatArray): Float = featureScores[0] / featureScores[1]
}

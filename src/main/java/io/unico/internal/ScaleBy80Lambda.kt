/*
 * Multiplies the first feature score by 80, e.g. 0.5 becomes 40.
 */
package io.unico.internal

/**
 * Scale by 80 lambda.
 */
internal object ScaleBy80Lambda : (FloatArray) -> Float {
    override fun invoke(featureScores: FloatArray): Float = featureScores[0] * 80f
}

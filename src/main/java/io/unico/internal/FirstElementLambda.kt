/*
 * Passes the first feature score through unchanged and ignores any later ones.
 */
package io.unico.internal

/**
 * First element lambda.
 */
internal object FirstElementLambda : (FloatArray) -> Float {
    override fun invoke(featureScores: FloatArray): Float = featureScores[0]
}

package io.unico.internal

/**
 * Weighted average lambda. Weights each feature score by its position (starting at 1) and returns the weighted average.
 */
internal object WeightedAverageLambda : (FloatArray) -> Float {
    override fun invoke(featureScores: FloatArray): Float {
        // Example: [2, 4] gives (2*1 + 4*2) / (1+2) = 10/3 ≈ 3.33.
        val weightedFeatureScores = featureScores.mapIndexed { index, score -> score * (index + 1) }
        // An empty array gives 0f / 0, which is NaN.
        val totalWeight = (1..featureScores.size).sum()
        return weightedFeatureScores.sum() / totalWeight
    }
}

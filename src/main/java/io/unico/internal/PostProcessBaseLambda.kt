package io.unico.internal

/**
 * Applies the post-processing function to the result of the base aggregation.
 */
internal object PostProcessBaseLambda : (FloatArray) -> Float {
    /**
     * The aggregate is wrapped in a one-element array, so post-processing sees only index 0.
     */
    override fun invoke(featureScores: FloatArray): Float =
        FeatureFunction.postProcess.getFunction().invoke(
            floatArrayOf(FeatureFunction.baseAggregation.getFunction().invoke(featureScores))
        )
}

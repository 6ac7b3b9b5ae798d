package io.unico.internal

/**
 * Applies the post-processing function to the result of the alternate aggregation.
 */
internal object PostProcessAlternateLambda : (FloatArray) -> Float {
    /**
     * The aggregate is wrapped in a one-element array, so post-processing sees only index 0.
     */
    override fun invoke(featureScores: FloatArray): Float =
        FeatureFunction.postProcess.getFunction().invoke(
            floatArrayOf(FeatureFunction.alternateAggregation.getFunction().invoke(featureScores))
        )
}

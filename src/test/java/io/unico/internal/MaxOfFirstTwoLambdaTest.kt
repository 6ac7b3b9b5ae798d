package io.unico.internal

import org.junit.Assert.assertEquals
import org.junit.Test

class MaxOfFirstTwoLambdaTest {
    // The feature functions over the first two scores: a lone score is its own maximum and minimum,
    // negative ones included (scores can be negative: AbsoluteValueLambda folds them); a third is ignored.
    @Test
    fun loneScoreIsItsOwnMaximumAndMinimum() {
        assertEquals(-0.3f, MaxOfFirstTwoLambda(floatArrayOf(-0.3f)), 0f)
        assertEquals(0f, MaxOfFirstTwoLambda(floatArrayOf(0f)), 0f)
        assertEquals(0.7f, MaxOfFirstTwoLambda(floatArrayOf(-0.2f, 0.7f, 5f)), 0f)
        assertEquals(-0.3f, MinOfFirstTwoLambda(floatArrayOf(-0.3f)), 0f)
        assertEquals(-0.2f, MinOfFirstTwoLambda(floatArrayOf(-0.2f, 0.7f, -5f)), 0f)
    }
}

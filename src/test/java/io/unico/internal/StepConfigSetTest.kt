/*
 * Checks StepConfigSet by reflection: the helper writes its private start, reset and gesture
 * fields, and the test writes its static int counters stateA and stateB before each query.
 */
package io.unico.internal

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StepConfigSetTest {
    private fun set(start: StepConfig, reset: StepConfig, gesture: StepConfig) = StepConfigSet().apply {
        mapOf("start" to start, "reset" to reset, "gesture" to gesture).forEach { (name, stage) ->
            StepConfigSet::class.java.getDeclaredField(name).apply { isAccessible = true }.set(this, stage)
        }
    }

    // Equality and the start and reset stages read the same whatever the shared branch counters hold.
    @Test
    fun answersDoNotDependOnTheCounters() {
        val (start, reset, gesture) = List(3) { StepConfig() }
        val stages = set(start, reset, gesture)
        // Only the third set shares all three stage objects with stages, hence the expected false,
        // false, true.
        val others = listOf(set(StepConfig(), reset, gesture), set(start, StepConfig(), gesture), set(start, reset, gesture))
        for (counters in listOf(0 to 0, 0 to 1, 1 to 0, 1 to 1)) {
            // The counters are rewritten before each query, so one query cannot change them for
            // the next.
            val answers = listOf<() -> Any>({ others.map { stages == it } }, { stages.start() }, { stages.reset() }).map { answer ->
                listOf("stateA" to counters.first, "stateB" to counters.second).forEach { (name, value) ->
                    StepConfigSet::class.java.getDeclaredField(name).apply { isAccessible = true }.setInt(null, value)
                }
                // A throwing query yields its exception as the answer, which then fails the
                // assertion that names the counters.
                runCatching(answer).getOrElse { it }
            }
            assertEquals("counters $counters", listOf(listOf(false, false, true), start, reset), answers)
        }
    }
}

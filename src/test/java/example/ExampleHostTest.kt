// Run: mvn -B -q -o test -Dtest=ExampleHostTest
package example

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Runs the example host under Robolectric and prints what came back to it. */
@RunWith(RobolectricTestRunner::class)
class ExampleHostTest {
    @Test
    fun runsTheHost() {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        host.events.forEach { println("ExampleHost: $it") }
        // The host's start (its AcessoBio constructor) reaches the loader, which stops at its emptied
        // string table: ExceptionInInitializerError the first time, NoClassDefFoundError after.
        val line = host.events.single()
        assertTrue(line, line.startsWith("build failed: java.lang.ExceptionInInitializerError") ||
            line.startsWith("build failed: java.lang.NoClassDefFoundError"))
    }
}

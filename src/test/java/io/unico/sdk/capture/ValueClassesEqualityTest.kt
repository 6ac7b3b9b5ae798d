/*
 * Checks the value classes' own members: CaptureToggle's flag, CipherConfig's field-by-field
 * equality and NamedMap's hash.
 */
package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Nothing in the tree builds these value classes yet, so the test builds them.
@RunWith(RobolectricTestRunner::class)
class ValueClassesEqualityTest {

    @Test
    fun captureToggleGivesItsFlag() {
        assertTrue(CaptureToggle(true).isEnabled)
        assertFalse(CaptureToggle(false).isEnabled)
    }

    @Test
    fun cipherConfigsCompareByTheirValues() {
        assertTrue(CipherConfig("a", "b", "c") == CipherConfig("a", "b", "c"))
        // Changing only the middle field is enough to make two configs unequal.
        assertFalse(CipherConfig("a", "b", "c") == CipherConfig("a", "x", "c"))
    }

    @Test
    fun namedMapsWithOtherMapsGetOtherHashes() {
        // Only the map differs across the 100 NamedMaps, so 100 distinct hashes show that the map
        // takes part in hashCode.
        val hashes = (0 until 100).map { NamedMap("a", mapOf<Any, Any>("k" to it)).hashCode() }.toSet()
        assertEquals(100, hashes.size)
    }
}

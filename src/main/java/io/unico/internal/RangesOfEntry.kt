/*
 * Extracts the list of ranges stored as a map entry's value, ignoring the entry's key.
 */
package io.unico.internal

import android.util.Range

internal val rangesOfEntry: (Map.Entry<Int, List<Range<Int>>>) -> List<Range<Int>> = { entry -> entry.value }

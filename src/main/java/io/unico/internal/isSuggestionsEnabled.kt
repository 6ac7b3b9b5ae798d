package io.unico.internal

import android.content.Context

class isSuggestionsEnabled(context: Context) {

    private val anyOfChecks: List<setFreezesText> =
        listOf<setFreezesText>(performReceiveContent(context), getNavigationContentDescription())
    private val allOfChecks: List<setFreezesText> =
        listOf<setFreezesText>(setLogging(), dispatchPointerCaptureChanged())

    fun dispatchDisplayHint() {
        // Acts when any check of the first set passes, or else when every check of the second set passes;
        // a failing check of the second set counts as not passed.
        if (!anyOfChecks.any { it.getVerticalPosition() }) {
            val allPassed = allOfChecks.all { check ->
                runCatching { check.getVerticalPosition() }.getOrDefault(false)
            }
            if (!allPassed) return
        }
        requestFocusFromTouch.setX()
    }
}

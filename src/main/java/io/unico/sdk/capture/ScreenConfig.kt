package io.unico.sdk.capture

/**
 * A screen's display configuration as ScreenConfigFactory builds it: the hint, cancel and error
 * flags are its second, fourth and seventh values; no line shows what the others are.
 */
class ScreenConfig(
    private val first: Boolean,
    private val hintVisible: Boolean,
    private val third: Boolean,
    private val cancelVisible: Boolean,
    private val firstText: String,
    private val secondText: String,
    private val errorVisible: Boolean,
    private val eighth: Boolean,
    private val ninth: Boolean
)

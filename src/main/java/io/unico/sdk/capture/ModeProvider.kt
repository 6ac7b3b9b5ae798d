/*
 * Holds the current capture mode and maps it, with an optional liveness state, to display text.
 * The mode is stored in the companion object, so updateMode on any instance changes what every
 * ModeProvider returns.
 */
package io.unico.sdk.capture

class ModeProvider : ModeSource {

    companion object {
        /**
         * Stays DEFAULT until updateMode is first called.
         */
        private var mode = CaptureMode.DEFAULT
    }

    override fun updateMode(mode: CaptureMode) {
        ModeProvider.mode = mode
    }

    override fun modeText() = when (mode) {
        CaptureMode.DEFAULT -> ModeTexts.DefaultModeText.text
        CaptureMode.SECONDARY -> ModeTexts.SecondaryModeText.text
        CaptureMode.TERTIARY -> ModeTexts.TertiaryModeText.text
    }

    /**
     * ACTIVE yields one text with an empty second element, while null yields a primary and
     * secondary pair; SECONDARY and TERTIARY share the alternate texts.
     */
    override fun textPair(liveness: Liveness?): Pair<String, String> = when(liveness) {
        Liveness.ACTIVE -> when(mode) {
            CaptureMode.DEFAULT -> ModeTexts.DefaultLivenessText.text to ""
            CaptureMode.SECONDARY -> ModeTexts.AlternateLivenessText.text to ""
            CaptureMode.TERTIARY -> ModeTexts.AlternateLivenessText.text to ""
        }
        null -> when(mode) {
            CaptureMode.DEFAULT -> ModeTexts.DefaultPrimaryText.text to ModeTexts.DefaultSecondaryText.text
            CaptureMode.SECONDARY -> ModeTexts.AlternatePrimaryText.text to ModeTexts.AlternateSecondaryText.text
            CaptureMode.TERTIARY -> ModeTexts.AlternatePrimaryText.text to ModeTexts.AlternateSecondaryText.text
        }
    }

    override fun currentMode() = mode
}

/*
 * Carries a capture's texts, a flag, a number, and its detail and extra objects as an immutable
 * CaptureConfig whose equality compares every property.
 */
package io.unico.sdk.capture

data class CaptureTextOptions(
    val primaryText: String,
    val secondaryText: String,
    val tertiaryText: String,
    val detailText: String,
    val extraText: String,
    val additionalText: String,
    val flag: Boolean,
    val referenceText: String,
    val details: CaptureDetails,
    val number: Int,
    val extras: CaptureExtras,
) : CaptureConfig

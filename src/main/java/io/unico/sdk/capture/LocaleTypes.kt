package io.unico.sdk.capture

/**
 * Implements ProgressBarColors, with no constructor parameters and no members of its own.
 */
class LocaleTypes : ProgressBarColors

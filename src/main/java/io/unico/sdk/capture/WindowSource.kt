package io.unico.sdk.capture

/** Where a [WindowController] takes the window from (AutofillHintsInjector registers one over the capture environment). */
interface WindowSource

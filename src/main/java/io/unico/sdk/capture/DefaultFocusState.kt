package io.unico.sdk.capture

/** The focus state FocusStateFactory builds from the five providers it looks up in the service locator. */
class DefaultFocusState(
    private val touchables: TouchablesProvider,
    private val temporaryDetach: TemporaryDetachProvider,
    private val accessibilityAction: AccessibilityActionProvider,
    private val keyEventPreIme: KeyEventPreImeProvider,
    private val startTemporaryDetach: StartTemporaryDetachProvider,
) : FocusState

package io.unico.sdk.capture

/** The focus state FocusStateFactory builds from the five providers it looks up in the service locator. */
class DefaultFocusState(
    touchables: TouchablesProvider,
    temporaryDetach: TemporaryDetachProvider,
    accessibilityAction: AccessibilityActionProvider,
    keyEventPreIme: KeyEventPreImeProvider,
    startTemporaryDetach: StartTemporaryDetachProvider,
) : FocusState

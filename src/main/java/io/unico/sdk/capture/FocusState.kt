package io.unico.sdk.capture

/** The capture view's focus state, as the service locator hands it on (FocusCreatorLambda, FocusStateFactory). */
interface FocusState

package io.unico.sdk.capture

/** The focus state built on the registered [FocusSource] (FocusCreatorLambda). */
class FocusStateImpl(source: FocusSource) : FocusState

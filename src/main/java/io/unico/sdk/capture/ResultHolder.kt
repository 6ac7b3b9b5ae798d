package io.unico.sdk.capture

/** Where a pending transition's activity puts its result; TransitionProvider builds a fresh one for each transition. */
class ResultHolder

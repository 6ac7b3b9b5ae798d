package io.unico.sdk.capture

/** The check whether a feature is enabled, under the name FocusChangeAdapter gives it. */
typealias EnabledCheck = FeatureCheck

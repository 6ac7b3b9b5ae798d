package io.unico.sdk.capture

/** The check whether a feature is enabled, under the name ScrollChangeAdapter gives it. */
typealias FocusableSource = FeatureCheck

package io.unico.sdk.capture

/** A dependency registered in the locator and held by an [InjectionHolder]. */
interface InjectedDependency

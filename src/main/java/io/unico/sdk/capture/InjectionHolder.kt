package io.unico.sdk.capture

/** Holds the registered [InjectedDependency] for the ones the injection suppliers hand it to. */
class InjectionHolder(dependency: InjectedDependency)

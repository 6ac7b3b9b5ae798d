package io.unico.sdk.capture

class InjectionHolder(private val dependency: InjectedDependency)

package io.unico.sdk.capture

/** The [ProvidedComponent] that ProvidedComponentFactory builds on the registered [ServiceDependency]. */
class DefaultProvidedComponent(dependency: ServiceDependency) : ProvidedComponent

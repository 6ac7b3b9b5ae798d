package io.unico.sdk.capture

/** The provided component built on a [ComponentDependency] (ShowContextMenuLambda). */
class ProvidedComponentImpl(dependency: ComponentDependency) : ProvidedComponent

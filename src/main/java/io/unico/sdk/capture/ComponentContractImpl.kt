package io.unico.sdk.capture

/** The [ComponentContract] built from the registered [ComponentDependency]. */
class ComponentContractImpl(dependency: ComponentDependency) : ComponentContract

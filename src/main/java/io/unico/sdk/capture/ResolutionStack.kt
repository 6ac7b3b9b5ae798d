package io.unico.sdk.capture

/** The resolution stack StackProvider builds over the registered [ResourceMap]. */
class ResolutionStack(resources: ResourceMap)

package io.unico.sdk.capture

/** The resources of the capture, built on the registered [ResourceMapSource] (ResourceMapProvider). */
class ResourceMap(source: ResourceMapSource)

package io.unico.sdk.capture

/** The loader's dependencies, built around the registered [LoaderDependency]. */
class LoaderDependencies(dependency: LoaderDependency)

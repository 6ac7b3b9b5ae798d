package io.unico.sdk.capture

class LoaderDependencies(private val dependency: LoaderDependency)

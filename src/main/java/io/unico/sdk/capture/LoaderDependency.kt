package io.unico.sdk.capture

/** What the loader's dependencies are built from, registered in the locator. */
interface LoaderDependency

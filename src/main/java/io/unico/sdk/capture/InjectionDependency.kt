package io.unico.sdk.capture

/** What an SDK injection is built from, registered in the locator. */
interface InjectionDependency

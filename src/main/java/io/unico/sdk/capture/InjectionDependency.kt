package io.unico.sdk.capture

/** What an SDK injection is built from, registered in the locator: the registrations the injection runs. */
interface InjectionDependency : () -> Unit

package io.unico.sdk.capture

/** The service the loader's injections supply when nothing else is given. */
class DefaultInjectedService : InjectedService

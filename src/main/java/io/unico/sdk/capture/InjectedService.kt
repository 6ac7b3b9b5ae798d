package io.unico.sdk.capture

/** A service the loader's injections supply. */
interface InjectedService

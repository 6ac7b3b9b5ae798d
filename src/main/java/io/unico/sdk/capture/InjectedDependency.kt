package io.unico.sdk.capture

interface InjectedDependency

package io.unico.sdk.capture

interface InjectionDependency

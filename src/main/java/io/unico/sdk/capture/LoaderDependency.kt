package io.unico.sdk.capture

interface LoaderDependency

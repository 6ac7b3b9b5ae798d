package io.unico.sdk.capture

/** What a [ComponentContract] is built from; looked up in the service locator. */
interface ComponentDependency

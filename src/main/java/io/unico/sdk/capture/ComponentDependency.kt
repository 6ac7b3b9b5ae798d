package io.unico.sdk.capture

/** What a [ComponentContract] is built from; registered in the service locator. */
interface ComponentDependency

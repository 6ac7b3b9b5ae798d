package io.unico.sdk.capture

/** What IntegrityModule registers with the service locator: the integrity check's flow. */
class IntegrityComponent(flow: IntegrityFlow)

package io.unico.sdk.capture

/** The integrity check's flow: its orchestrator and the security service (IntegrityModule builds it). */
class IntegrityFlow(
    orchestrator: IntegrityOrchestrator,
    securityService: SecurityService,
)

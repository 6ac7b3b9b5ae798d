package io.unico.sdk.capture

/** The integrity check's flow: its orchestrator and the security service (IntegrityModule builds it). */
class IntegrityFlow(
    private val orchestrator: IntegrityOrchestrator,
    private val securityService: SecurityService,
)

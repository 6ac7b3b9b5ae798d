package io.unico.sdk.capture

/** Joins the integrity check's controller, navigation and liveness events (IntegrityModule builds it). */
class IntegrityOrchestrator(
    private val controller: IntegrityController,
    private val navigationService: NavigationService,
    private val livenessDetectionEventService: LivenessDetectionEventService,
)

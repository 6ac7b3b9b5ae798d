package io.unico.sdk.capture

/** Joins the integrity check's controller, navigation and liveness events (IntegrityModule builds it). */
class IntegrityOrchestrator(
    controller: IntegrityController,
    navigationService: NavigationService,
    livenessDetectionEventService: LivenessDetectionEventService,
)

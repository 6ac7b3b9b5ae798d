package io.unico.sdk.capture

/** Takes the liveness detection's events during the integrity check, resolved from the service locator (IntegrityModule). */
interface LivenessDetectionEventService

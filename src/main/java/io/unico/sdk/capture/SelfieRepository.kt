package io.unico.sdk.capture

/** The selfie session's data: its configuration, images, session and events (SelfieSessionFactory). */
class SelfieRepository(
    private val configRepository: CaptureConfigRepository,
    private val imageRepository: CaptureImageRepository,
    private val sessionRepository: CaptureSessionRepository,
    private val eventRepository: CaptureEventRepository
)

package io.unico.sdk.capture

/** The selfie session's use of its [SelfieRepository] and [FaceDetector] (SelfieSessionFactory). */
class SelfieInteractor(
    private val repository: SelfieRepository,
    private val faceDetector: FaceDetector
)

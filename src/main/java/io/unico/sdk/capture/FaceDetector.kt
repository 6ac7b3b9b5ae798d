package io.unico.sdk.capture

/** The face detector a [SelfieInteractor] works with (SelfieSessionFactory builds one for each selfie session). */
class FaceDetector

package io.unico.sdk.capture

/** The [CaptureRepository] built on its [CaptureRepositoryDependency] (FocusChangedLambda). */
class CaptureRepositoryImpl(private val dependency: CaptureRepositoryDependency) : CaptureRepository

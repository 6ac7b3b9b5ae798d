package io.unico.sdk.capture

/** The capture's repository over its [CaptureDataSource]; CaptureModule registers it (CaptureRepositoryFactory builds a DefaultCaptureRepository). */
interface CaptureRepository

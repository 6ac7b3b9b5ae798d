package io.unico.sdk.capture

/**
 * The capture's module as CaptureModuleProvider builds it on the capture's dependencies (a
 * [DefaultCaptureModule]); CaptureModule is the class of registrations, another thing.
 */
interface CaptureModuleService
